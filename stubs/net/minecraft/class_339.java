// Stand-in for Minecraft 1.21.8's ClickableWidget: a box with its message.
package net.minecraft;

public abstract class class_339 {
    private int x, y;
    private final int width, height;
    private class_2561 message;
    public boolean field_22764 = true, field_22763 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_46419(int y) { this.y = y; }

    public int method_46426() { return x; }

    public int method_46427() { return y; }

    public int method_25368() { return width; }

    public int method_25364() { return height; }

    public void method_25355(class_2561 message) { this.message = message; }

    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        if (field_22764) method_48579(ctx, mouseX, mouseY, delta);
    }

    protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(x, y, x + width, y + height, field_22763 ? 0xFF555555 : 0xFF2A2A2A);
        ctx.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF333333);
        drawInside(ctx);
        ctx.method_27534(class_310.method_1551().field_1772, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    /** Stand-in only: what a widget draws between its box and its message. */
    protected void drawInside(class_332 ctx) {}

    public void method_25348(double mouseX, double mouseY) {}

    protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {}

    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Any mouse button counts here and no click sound plays, unlike Minecraft's widget, which
        // only takes the left button and plays one.
        if (!field_22763 || !field_22764 || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        method_25348(mouseX, mouseY);
        return true;
    }

    /**
     * Returns true for any button, where Minecraft's widget drags only with the left button.
     */
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        method_25349(mouseX, mouseY, deltaX, deltaY);
        return true;
    }
}
