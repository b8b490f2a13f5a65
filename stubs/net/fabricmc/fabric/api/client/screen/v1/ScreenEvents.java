// Stand-in for Fabric API's ScreenEvents; a screen's own events live on the stand-in class_437.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Only AFTER_INIT and after-render are kept here; Fabric API also has BEFORE_INIT and other
 * per-screen events.
 */
public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(all -> (client, screen, w, h) -> all.forEach(l -> l.afterInit(client, screen, w, h)));

    public static Event<AfterRender> afterRender(class_437 screen) { return screen.afterRender; }

    public interface AfterInit { void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight); }

    public interface AfterRender { void afterRender(class_437 screen, class_332 ctx, int mouseX, int mouseY, float tickDelta); }
}
