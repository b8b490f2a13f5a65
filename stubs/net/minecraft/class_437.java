// Stand-in for Minecraft 1.21.8's Screen; it also holds the screen's own Fabric API events.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.Event;

public abstract class class_437 {
    protected final class_2561 field_22785;
    public int field_22789, field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;
    private final List<class_339> children = new ArrayList<>();
    private class_339 pressed;
    public Event<ScreenEvents.AfterRender> afterRender;
    public Event<ScreenMouseEvents.AllowMouseClick> allowMouseClick;
    public Event<ScreenMouseEvents.AfterMouseRelease> afterMouseRelease;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
        newEvents();
    }

    /** Stand-in only: what the game does when it shows the screen at the window's scaled size. */
    public final void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        newEvents();
        method_25426();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    private void newEvents() {
        afterRender = new Event<>(all -> (s, ctx, x, y, d) -> all.forEach(l -> l.afterRender(s, ctx, x, y, d)));
        allowMouseClick = new Event<>(all -> (s, x, y, b) -> all.stream().allMatch(l -> l.allowMouseClick(s, x, y, b)));
        afterMouseRelease = new Event<>(all -> (s, x, y, b) -> all.forEach(l -> l.afterMouseRelease(s, x, y, b)));
    }

    protected void method_25426() {}

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        for (class_339 widget : children) widget.method_25394(ctx, mouseX, mouseY, delta);
    }

    public void method_25419() { field_22787.method_1507(null); }

    /**
     * Always false, and no child sees the scroll, unlike Minecraft, which passes it to the widget
     * under the mouse.
     */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { return false; }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 widget : List.copyOf(children)) {
            if (widget.method_25402(mouseX, mouseY, button)) {
                pressed = widget;
                return true;
            }
        }
        return false;
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        // The pressed widget is not told of the release here, unlike Minecraft, which forwards it
        // to the focused widget.
        pressed = null;
        return false;
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Any button drags here, where Minecraft forwards drags only for the left button.
        return pressed != null && pressed.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }
}
