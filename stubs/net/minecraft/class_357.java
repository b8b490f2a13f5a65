// Stand-in for Minecraft 1.21.8's SliderWidget: the value follows the mouse x across the widget.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    @Override
    public void method_25348(double mouseX, double mouseY) {
        // Maps across the full width, where Minecraft's slider uses (mouseX - x - 4) / (width -
        // 8).
        field_22753 = Math.max(0, Math.min(1, (mouseX - method_46426()) / method_25368()));
        method_25344();
        method_25346();
    }

    @Override
    protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) { method_25348(mouseX, mouseY); }

    @Override
    protected void drawInside(class_332 ctx) {
        int hx = method_46426() + (int) (field_22753 * (method_25368() - 8));
        ctx.method_25294(hx, method_46427(), hx + 8, method_46427() + method_25364(), 0xFFC0C0C0);
    }
}
