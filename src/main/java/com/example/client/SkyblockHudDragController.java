/*
 * Lets the player move and resize the four HUD panels with the mouse, but only on class_408
 * screens. Each time such a screen is initialised, three listeners are attached to it: a click
 * filter that starts a drag, a per-frame hook that applies it, and a release hook that ends it and
 * saves. The fields below hold the drag state, which press sets, drag reads and the release
 * clears. Every change goes straight into the shared config.
 */
package com.example.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_437;

/**
 * Edit mode: while chat is open, a left press on a panel moves it, and a press on its
 * bottom-right handle resizes it. The release saves the config.
 */
@Environment(EnvType.CLIENT)
public class SkyblockHudDragController {
    // Panels in press order: the one drawn last wins where they overlap
    private static final int POWDERS = 0, COMMISSIONS = 1, TIMERS = 2, STATS = 3;

    private final SkyblockHudConfig config;
    private final SkyblockHudRenderer renderer;

    /**
     * -1 means no drag is in progress; otherwise it holds a panel constant. Whether the drag is a
     * resize is fixed at press time and kept until release.
     */
    private int panel = -1;
    private boolean resizing;
    /**
     * Offset from the panel's top-left corner to the press point, in screen pixels, so a moved
     * panel does not jump to put its corner under the mouse.
     */
    private double grabX, grabY;

    public SkyblockHudDragController(SkyblockHudConfig config, SkyblockHudRenderer renderer) {
        this.config = config;
        this.renderer = renderer;
    }

    public static boolean canDragOn(class_437 screen) {
        return screen instanceof class_408;
    }

    public void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!canDragOn(screen)) return;
            // Returning false cancels the click for the screen. That happens only for a left press
            // (button 0) that lands on a panel; other buttons and misses reach the screen as
            // usual.
            ScreenMouseEvents.allowMouseClick(screen).register((s, mouseX, mouseY, button) -> button != 0 || !press(client, mouseX, mouseY));
            // The drag is applied after every rendered frame rather than on mouse movement, so the
            // panel follows the pointer at frame rate.
            ScreenEvents.afterRender(screen).register((s, ctx, mouseX, mouseY, tickDelta) -> drag(mouseX, mouseY));
            ScreenMouseEvents.afterMouseRelease(screen).register((s, mouseX, mouseY, button) -> {
                if (button != 0 || panel < 0) return;
                // One last update at the release point, so the saved value matches where the
                // button came up even if no frame was drawn since the last move.
                drag(mouseX, mouseY);
                panel = -1;
                config.save();
            });
        });
    }

    // x, y, width and height as configured, before the scale
    private int[] rect(int p, class_310 client) {
        // The stats bar's position comes from the renderer rather than straight from the config.
        // Its height counts as 0 while it is hidden, which makes press skip it.
        return switch (p) {
            case POWDERS -> new int[] { config.powderX, config.powderY, renderer.getPowdersWidth(), renderer.getPowdersHeight() };
            case COMMISSIONS -> new int[] { config.commX, config.commY, renderer.getCommissionsWidth(), renderer.getCommissionsHeight() };
            case TIMERS -> new int[] { config.x, config.y, renderer.getTimersWidth(), renderer.getTimersHeight() };
            default -> new int[] { renderer.getStatsBarX(client), renderer.getStatsBarY(client), renderer.getStatsBarWidth(),
                    config.showStatsBar ? renderer.getStatsBarHeight() : 0 };
        };
    }

    // Returns true when the press starts a move or a resize
    private boolean press(class_310 client, double mouseX, double mouseY) {
        float scale = config.hudScale;
        // The first panel in index order whose rectangle holds the point is taken. The rectangle's
        // origin is unscaled, but its size is multiplied by hudScale, and a panel of height 0 or
        // less is skipped.
        for (int p = POWDERS; p <= STATS; p++) {
            int[] r = rect(p, client);
            if (r[3] <= 0 || mouseX < r[0] || mouseY < r[1] || mouseX >= r[0] + r[2] * scale || mouseY >= r[1] + r[3] * scale) continue;
            panel = p;
            // Example with the defaults at scale 1: the stats panel spans (4, 320) to (169, 410).
            // A press at (165, 406) is inside it and also inside the handle square, so it starts a
            // resize.
            resizing = mouseX >= r[0] + (r[2] - SkyblockHudRenderer.HANDLE_SIZE) * scale && mouseY >= r[1] + (r[3] - SkyblockHudRenderer.HANDLE_SIZE) * scale;
            grabX = mouseX - r[0];
            grabY = mouseY - r[1];
            return true;
        }
        return false;
    }

    private void drag(double mouseX, double mouseY) {
        if (panel < 0) return;
        if (!resizing) {
            // Example: a press at (50, 50) on the timers panel at (4, 4) stores a grab of (46,
            // 46); moving to (150, 250) puts the panel at (104, 204).
            setPosition((int) Math.round(mouseX - grabX), (int) Math.round(mouseY - grabY));
            return;
        }
        int[] r = rect(panel, class_310.method_1551());
        // Size is the distance from the fixed top-left corner, converted back to unscaled units
        // and clamped to 80..400 wide and 1..300 high. A release at (265, 456) on the stats panel
        // at (4, 320) gives 261 x 136.
        int width = clamp((int) Math.round((mouseX - r[0]) / config.hudScale), 80, 400);
        int height = clamp((int) Math.round((mouseY - r[1]) / config.hudScale), 1, 300);
        switch (panel) {
            case POWDERS -> { config.powdersWidth = width; config.powdersHeight = height; }
            case COMMISSIONS -> { config.commissionsWidth = width; config.commissionsHeight = height; }
            // The timers panel's height follows its rows
            case TIMERS -> config.timersWidth = width;
            default -> { config.statsBarWidth = width; config.statsBarHeight = height; }
        }
    }

    private void setPosition(int x, int y) {
        switch (panel) {
            case POWDERS -> { config.powderX = x; config.powderY = y; }
            case COMMISSIONS -> { config.commX = x; config.commY = y; }
            case TIMERS -> { config.x = x; config.y = y; }
            default -> { config.statsBarX = x; config.statsBarY = y; }
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
