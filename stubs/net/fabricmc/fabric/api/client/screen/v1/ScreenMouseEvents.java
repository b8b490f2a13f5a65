// Stand-in for Fabric API's ScreenMouseEvents; a screen's own events live on the stand-in class_437.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_437;

public final class ScreenMouseEvents {
    public static Event<AllowMouseClick> allowMouseClick(class_437 screen) { return screen.allowMouseClick; }

    public static Event<AfterMouseRelease> afterMouseRelease(class_437 screen) { return screen.afterMouseRelease; }

    public interface AllowMouseClick { boolean allowMouseClick(class_437 screen, double mouseX, double mouseY, int button); }

    public interface AfterMouseRelease { void afterMouseRelease(class_437 screen, double mouseX, double mouseY, int button); }
}
