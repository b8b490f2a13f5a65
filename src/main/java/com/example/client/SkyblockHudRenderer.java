/*
 * Draws up to four HUD panels each frame (stats, timers, commissions and powders) from values held
 * in SkyblockHudConfig and SkyblockHudTimers. render measures one clamped frame delta, decides
 * each panel's visibility, and wraps each panel's drawing in renderScaled so hudScale grows the
 * panel from its top-left anchor. Each panel eases its height, opacity and slide-in offset toward
 * a target through lerpFactor and keeps that state in instance fields between frames, so render is
 * expected once per frame. The public height getters report the animated height left by the most
 * recent render unless the config fixes a height.
 */
package com.example.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Per-frame renderer holding the animation state of all panels; one instance must be reused across
 * frames because the easing fields only converge over repeated render calls.
 */
@Environment(EnvType.CLIENT)
public class SkyblockHudRenderer {

    public static final int WIDTH = 165;
    private static final int PADDING = 8;
    private static final int TITLE_H = 20;
    private static final int ROW_HEIGHT = 18;

    private static final int RADIUS = 0;

    private static final int BORDER_W = 1;

    /**
     * withAlpha replaces the top byte of every color it is given, so the 0x88 alpha here never
     * shows; the background opacity comes from panelAlpha times bgAlphaFactor.
     */
    private static final int FILL = 0x88000000;
    private static final int BORDER = 0xFF67B8FF;
    private static final int BORDER_EDIT = 0xFFFFC107;
    private static final int TITLE_COLOR = 0xFFFFFFFF;
    private static final int LABEL = 0xFFFFFFFF;
    private static final int GOOD = 0xFF55FF55;
    private static final int WARN = 0xFFFFAA00;
    private static final int ALMOST_READY = 0xFF55FFFF;
    private static final int DIM = 0xFFAAAAAA;
    private static final int HINT_COLOR = 0xFFFFC107;

    public static final int HANDLE_SIZE = 8;
    private static final int HANDLE_FILL = 0x55FFFFFF;
    private static final int HANDLE_BORDER = 0xFFFFFFFF;

    /**
     * A combo row counts as urgent and blinks once less than 30% of config.comboSeconds remains,
     * e.g. under 3 s of a 10 s combo.
     */
    private static final float COMBO_URGENT_FRACTION = 0.3f;
    /**
     * A miner cooldown row switches to the almost-ready color and blinks once less than 15% of
     * config.minerCooldownSeconds remains.
     */
    private static final float MINER_ALMOST_FRACTION = 0.15f;

    private static final long MINER_ACTIVE_URGENT_MS = 3000L;

    /**
     * Urgent values toggle on and off every 300 ms, based on wall-clock time rather than the frame
     * delta.
     */
    private static final long BLINK_PERIOD_MS = 300L;

    private final SkyblockHudConfig config;
    private final SkyblockHudTimers timers;

    /**
     * Eased panel heights in pixels; they start at 0 so each panel grows in on its first
     * appearance.
     */
    private float animatedHeight = 0f;
    private float animatedCommHeight = 0f;
    private float animatedPowderHeight = 0f;

    private float timerAlpha = 0f;
    private float commAlpha = 0f;
    private float powderAlpha = 0f;
    /**
     * Vertical slide offsets in pixels; set to 20 when a closed panel reopens and eased back to 0,
     * so the panel slides up into place.
     */
    private float timerOffset = 0f;
    private float commOffset = 0f;
    private float powderOffset = 0f;

    private int lastTimerRowsCount = 0;
    private int lastCommRowsCount = 0;
    private int lastPowderRowsCount = 0;

    private float statsAlpha = 0f;
    /**
     * -1 marks "no smoothed value yet", so the first frame with data snaps to the real stat
     * instead of easing up from zero.
     */
    private float smoothHp = -1f;
    private float smoothDef = -1f;
    private float smoothMana = -1f;

    /**
     * -1 marks that no frame has been timed yet.
     */
    private long lastFrameNanos = -1L;

    /**
     * Returns seconds since the previous call, using 0.05 on the first call and clamping to 0..0.1
     * so a stall such as a 2 s pause cannot make the easing jump past its target.
     */
    private float computeFrameDelta() {
        long now = System.nanoTime();
        float dt;
        if (lastFrameNanos < 0) dt = 0.05f;
        else dt = (now - lastFrameNanos) / 1_000_000_000f;
        lastFrameNanos = now;
        return Math.max(0f, Math.min(dt, 0.1f));
    }

    // Returns 1 (jump straight to target) when smooth animations are off
    private float lerpFactor(float delta, float rate) {
        // With a factor of 1 every "value += (target - value) * factor" step lands on its target
        // in one frame.
        if (!config.smoothAnimations) return 1f;
        // At 60 fps with rate 4 this gives about 0.0167 * 4 = 0.067, so each frame closes roughly
        // 7% of the remaining gap; the clamp to 1 stops overshoot at large deltas.
        return Math.min(1f, delta * rate);
    }

    private static final int COMM_TITLE_COLOR = 0xFFFFAA00;
    private static final int COMM_DONE_COLOR = 0xFF55FF55;
    private static final int COMM_PROG_COLOR = 0xFFFFFFFF;
    private static final int COMM_GAP = 6;

    private static final int POWDER_TITLE_COLOR = 0xFF55FFFF;
    public static final int POWDER_WIDTH = 110;
    private static final int POWDER_PADDING = 4;
    private static final int POWDER_TITLE_H = 13;
    private static final int POWDER_ROW_HEIGHT = 11;

    /**
     * Default stats panel height, used whenever config.statsBarHeight is not positive.
     */
    private static final int STATS_H = 90;
    private static final int STATS_TITLE_COLOR = 0xFF55FFFF;
    private static final int STATS_HP_COLOR = 0xFFFF5555;
    private static final int STATS_DEF_COLOR = 0xFF55FF55;
    private static final int STATS_MANA_COLOR = 0xFF55FFFF;
    private static final int STATS_HP_BG = 0x77440000;
    private static final int STATS_DEF_BG = 0x77003300;
    private static final int STATS_MANA_BG = 0x77004444;

    /**
     * Widths come straight from config but are kept at least 1 so the panel rectangle is never
     * empty or inverted.
     */
    public int getTimersWidth() { return Math.max(1, config.timersWidth); }
    public int getCommissionsWidth() { return Math.max(1, config.commissionsWidth); }
    public int getPowdersWidth() { return Math.max(1, config.powdersWidth); }
    public int getStatsBarWidth() { return Math.max(1, config.statsBarWidth); }

    /**
     * Rounds up so a panel still mid-animation, e.g. 0.3 px tall, reports 1 px rather than 0.
     */
    public int getTimersHeight() { return Math.max(0, (int) Math.ceil(animatedHeight)); }
    public int getCommissionsHeight() {
        // A positive configured height overrides the animation; otherwise this reports the height
        // eased during the last renderCommissions call.
        return config.commissionsHeight > 0 ? Math.max(1, config.commissionsHeight) : Math.max(0, (int) Math.ceil(animatedCommHeight));
    }
    public int getPowdersHeight() {
        return config.powdersHeight > 0 ? Math.max(1, config.powdersHeight) : Math.max(0, (int) Math.ceil(animatedPowderHeight));
    }
    public int getStatsBarHeight() { return config.statsBarHeight > 0 ? Math.max(1, config.statsBarHeight) : STATS_H; }

    public SkyblockHudRenderer(SkyblockHudConfig config, SkyblockHudTimers timers) {
        this.config = config;
        this.timers = timers;
    }

    public void render(class_332 ctx, class_9779 deltaTracker) {
        class_310 client = class_310.method_1551();
        // Edit mode needs both a non-null client.field_1755 and
        // SkyblockHudDragController.canDragOn accepting it; it switches border colors and adds
        // resize handles and hints.
        boolean editing = client.field_1755 != null && SkyblockHudDragController.canDragOn(client.field_1755);
        // The delta is measured once here and shared by every panel so they all ease at the same
        // rate this frame.
        float delta = computeFrameDelta();
        boolean timersVisible = timers.shouldRender();

        // The stats panel follows the same enabled and Hypixel-only rule as the timers panel.
        if (config.showStatsBar && timersVisible) {
            renderScaled(ctx, config.statsBarX, config.statsBarY, () -> renderStatsBar(ctx, client, editing, delta));
        } else {
            // Resetting the alpha makes the stats panel fade in from zero the next time it is
            // shown.
            statsAlpha = 0f;
        }

        // The timers panel is always invoked, even when hidden, so it can run its fade-out and
        // collapse animation.
        renderScaled(ctx, config.x, config.y, () -> renderBox(ctx, config.x, config.y, getTimersWidth(), editing, delta, timersVisible));

        // With miningZoneOnly set, commissions need timers.tabHasCommissions as well as the
        // general visibility check.
        boolean showComm = timersVisible && config.showCommissions
            && (!config.miningZoneOnly || timers.tabHasCommissions());
        renderScaled(ctx, config.commX, config.commY, () -> renderCommissions(ctx, client, editing, delta, showComm));

        boolean showPow = timersVisible && config.showPowders
            && (!config.miningZoneOnly || timers.tabHasPowders());
        renderScaled(ctx, config.powderX, config.powderY, () -> renderPowders(ctx, client, editing, delta, showPow));
    }

    // Scales the drawing around its anchor point so the panel stays in place
    private void renderScaled(class_332 ctx, int anchorX, int anchorY, Runnable drawCall) {
        // Scale 1 (within 0.001) skips the matrix work entirely.
        float scale = config.hudScale;
        if (Math.abs(scale - 1.0f) < 0.001f) {
            drawCall.run();
            return;
        }
        // Translate to the anchor, scale, then translate back, so the anchor point stays fixed and
        // the rest of the panel grows or shrinks around it; push and pop keep the transform from
        // reaching later drawing.
        ctx.method_51448().pushMatrix();
        ctx.method_51448().translate(anchorX, anchorY);
        ctx.method_51448().scale(scale, scale);
        ctx.method_51448().translate(-anchorX, -anchorY);
        drawCall.run();
        ctx.method_51448().popMatrix();
    }

    /**
     * Clamps alpha to 0..1 and replaces the color's alpha byte: alpha 0.5 gives (int) 127.5 = 127,
     * so 0xFF67B8FF becomes 0x7F67B8FF.
     */
    private int withAlpha(int color, float alpha) {
        alpha = Math.max(0f, Math.min(1f, alpha));
        int a = (int) (alpha * 255f);
        return (color & 0x00FFFFFF) | (a << 24);
    }

    private float bgAlphaFactor() {
        // config.backgroundAlpha is read on a 0..255 scale; 128 gives about 0.50 and values
        // outside the range are clamped.
        return Math.max(0f, Math.min(1f, config.backgroundAlpha / 255f));
    }

    private void fillAlpha(class_332 ctx, int x1, int y1, int x2, int y2, int color, float alpha) {
        ctx.method_25294(x1, y1, x2, y2, withAlpha(color, alpha));
    }

    private void drawTextAlpha(class_332 ctx, class_327 font, class_2561 text, int x, int y, int color, boolean shadow, float alpha) {
        ctx.method_51439(font, text, x, y, withAlpha(color, alpha), shadow);
    }

    private void renderBox(class_332 ctx, int x, int y, int width, boolean editing, float delta, boolean visible) {
        class_310 client = class_310.method_1551();
        class_327 font = client.field_1772;

        // A hidden panel builds no rows, which gives it a target height of 0 and starts its
        // collapse.
        List<Row> rows = visible ? buildRows(font) : new ArrayList<>();
        boolean blinkOn = (System.currentTimeMillis() / BLINK_PERIOD_MS) % 2 == 0;

        int titleHeight = config.showTitle ? TITLE_H : 0;
        // With the title on and four rows the target is 8 + 20 + 4 * 18 + 8 = 108 px; with no rows
        // and no title it is 0.
        int targetHeight = visible && (!rows.isEmpty() || config.showTitle)
            ? PADDING + titleHeight + rows.size() * ROW_HEIGHT + PADDING : 0;

        // A panel counts as closed only when both its height and its opacity have nearly reached
        // zero, so a reopening during a fade-out does not restart the slide.
        boolean wasClosed = animatedHeight < 1f && timerAlpha < 0.05f;
        if (targetHeight > 0 && wasClosed) {
            timerOffset = 20f;
        }

        // The row count is stored on every frame, including frames where the panel is hidden.
        lastTimerRowsCount = rows.size();

        float targetAlpha = targetHeight > 0 ? 1f : 0f;
        // Height, opacity and offset ease at different rates (4, 5 and 4), so opacity settles
        // slightly before size.
        animatedHeight += (targetHeight - animatedHeight) * lerpFactor(delta, 4f);
        timerAlpha += (targetAlpha - timerAlpha) * lerpFactor(delta, 5f);
        timerOffset += (0f - timerOffset) * lerpFactor(delta, 4f);

        // Snap to exactly zero once both values are negligible; otherwise the easing would
        // approach zero forever and keep drawing a faint sliver.
        if (animatedHeight < 0.5f && timerAlpha < 0.01f) {
            animatedHeight = 0f;
            timerAlpha = 0f;
            return;
        }

        int height = Math.max(0, (int) Math.ceil(animatedHeight));
        // The content area is the eased height minus top padding, title and bottom padding,
        // clamped at 0 while the panel is still small.
        int contentHeight = Math.max(0, height - PADDING - titleHeight - PADDING);
        // Here rowHeight only feeds the overflow check below; rows themselves always advance by
        // ROW_HEIGHT.
        int rowHeight = rows.isEmpty() ? ROW_HEIGHT : Math.max(12, contentHeight / rows.size());

        int borderColor = editing ? BORDER_EDIT : BORDER;

        // Opacity never drops below 0.15 while drawn, so a fading panel stays faintly visible
        // until the snap above removes it.
        float panelAlpha = Math.max(0.15f, timerAlpha);
        // The slide offset is truncated to whole pixels, e.g. 7.8 becomes 7.
        int adjustedY = y + (int) timerOffset;
        // Background first, then four 1 px strips (top, bottom, left, right), so the border is
        // drawn over the fill.
        fillAlpha(ctx, x, adjustedY, x + width, adjustedY + height, FILL, panelAlpha * bgAlphaFactor());
        fillAlpha(ctx, x, adjustedY, x + width, adjustedY + BORDER_W, borderColor, panelAlpha);
        fillAlpha(ctx, x, adjustedY + height - BORDER_W, x + width, adjustedY + height, borderColor, panelAlpha);
        fillAlpha(ctx, x, adjustedY, x + BORDER_W, adjustedY + height, borderColor, panelAlpha);
        fillAlpha(ctx, x + width - BORDER_W, adjustedY, x + width, adjustedY + height, borderColor, panelAlpha);

        int curY = adjustedY + PADDING;
        if (config.showTitle) {
            drawTextAlpha(ctx, font, class_2561.method_43470(Lang.t("SkyBlock Timers", "Таймеры SkyBlock")), x + 10, curY, TITLE_COLOR, true, panelAlpha);
            curY += TITLE_H;
            // Thin separator line under the title, positioned from the panel's offset top.
            fillAlpha(ctx, x + PADDING, adjustedY + TITLE_H + 4, x + width - PADDING, adjustedY + TITLE_H + 5, 0x55FFFFFF, panelAlpha);
        }

        for (Row row : rows) {
            // Rows that would extend past the bottom of the current height are skipped, so while
            // the panel grows rows appear one by one as space opens up.
            if (curY + rowHeight > y + height) break;
            // Urgent rows hide their value and progress line on every other 300 ms window, while
            // the label stays on screen.
            boolean rowVisible = !row.urgent || blinkOn;

            drawTextAlpha(ctx, font, class_2561.method_43470(row.label), x + 10, curY + 4, LABEL, false, panelAlpha);
            if (rowVisible) {
                drawTextAlpha(ctx, font, class_2561.method_43470(row.value), x + row.valueX, curY + 4, row.color, true, panelAlpha);
            }

            // The progress line length is the row fraction times the inner width: width 165 and
            // fraction 0.5 give (145 * 0.5) = 72 px.
            if (row.fraction > 0f && rowVisible) {
                int lineX0 = x + 10, lineX1 = x + width - 10, lineY = curY + ROW_HEIGHT - 2;
                int filled = (int) ((lineX1 - lineX0) * row.fraction);
                fillAlpha(ctx, lineX0, lineY, lineX0 + filled, lineY + 1, row.color, panelAlpha);
            }
            curY += ROW_HEIGHT;
        }

        // The hint is drawn just below the panel's current bottom edge, so it moves with the
        // animation.
        if (editing) {
            drawTextAlpha(ctx, font, class_2561.method_43470(Lang.t("Hold LMB to move or resize", "Зажмите ЛКМ, чтобы двигать/менять размер")), x, adjustedY + height + 4, HINT_COLOR, false, panelAlpha);
        }
    }

    private void renderCommissions(class_332 ctx, class_310 client, boolean editing, float delta, boolean visible) {
        List<SkyblockHudTimers.Commission> commissions = visible
            ? timers.getCommissions()
            : new ArrayList<>();
        class_327 font = client.field_1772;
        int x = config.commX, y = config.commY, width = getCommissionsWidth();

        // Target height for the eased case: 3 commissions give 8 + 20 + 54 + 8 = 90 px; an empty
        // list gives 0 and collapses the panel.
        int targetH = commissions.isEmpty() ? 0 : PADDING + TITLE_H + commissions.size() * ROW_HEIGHT + PADDING;

        int rowHeight = ROW_HEIGHT;
        int height;

        // With a fixed configured height the panel skips the height animation and slide, and only
        // its opacity eases in.
        if (visible && config.commissionsHeight > 0 && !commissions.isEmpty()) {
            height = Math.max(1, config.commissionsHeight);
            int contentHeight = Math.max(0, height - PADDING - TITLE_H - PADDING);
            // Spreads the fixed height across the rows for the overflow check: height 100 with 3
            // rows gives (100 - 36) / 3 = 21, never below 12.
            rowHeight = Math.max(12, contentHeight / commissions.size());
            // Writing the fixed height into the animated field keeps getCommissionsHeight and the
            // close check below consistent with what is drawn.
            animatedCommHeight = height;
            commAlpha += (1f - commAlpha) * lerpFactor(delta, 5f);
        } else {
            boolean wasClosed = animatedCommHeight < 1f && commAlpha < 0.05f;
            if (targetH > 0 && wasClosed) {
                commOffset = 20f;
            }
            float targetAlpha = targetH > 0 ? 1f : 0f;

            animatedCommHeight += (targetH - animatedCommHeight) * lerpFactor(delta, 4f);
            commAlpha += (targetAlpha - commAlpha) * lerpFactor(delta, 5f);
            commOffset += (0f - commOffset) * lerpFactor(delta, 4f);
            height = Math.max(0, (int) Math.ceil(animatedCommHeight));
        }

        lastCommRowsCount = commissions.size();
        // A hidden panel with a fixed height also takes this path, because the fixed-height branch
        // needs visible and a non-empty list.
        if (animatedCommHeight < 0.5f && commAlpha < 0.01f) {
            animatedCommHeight = 0f;
            commAlpha = 0f;
            return;
        }

        int borderColor = editing ? BORDER_EDIT : BORDER;

        float panelAlpha = Math.max(0.15f, commAlpha);
        int adjustedY = y + (int) commOffset;
        fillAlpha(ctx, x, adjustedY, x + width, adjustedY + height, FILL, panelAlpha * bgAlphaFactor());
        fillAlpha(ctx, x, adjustedY, x + width, adjustedY + BORDER_W, borderColor, panelAlpha);
        fillAlpha(ctx, x, adjustedY + height - BORDER_W, x + width, adjustedY + height, borderColor, panelAlpha);
        fillAlpha(ctx, x, adjustedY, x + BORDER_W, adjustedY + height, borderColor, panelAlpha);
        fillAlpha(ctx, x + width - BORDER_W, adjustedY, x + width, adjustedY + height, borderColor, panelAlpha);

        int curY = adjustedY + PADDING;
        drawTextAlpha(ctx, font, class_2561.method_43470(Lang.t("Commissions", "Поручения")), x + 10, curY, COMM_TITLE_COLOR, true, panelAlpha);
        curY += TITLE_H;
        fillAlpha(ctx, x + PADDING, adjustedY + PADDING + TITLE_H - 3, x + width - PADDING, adjustedY + PADDING + TITLE_H - 2, 0x55FFFFFF, panelAlpha);

        for (SkyblockHudTimers.Commission comm : commissions) {
            if (curY + rowHeight > y + height) break;

            String name = comm.name();
            // Leaves room for the progress text on the right plus 24 px of margins before the name
            // is shortened.
            int maxLabelW = width - 24 - font.method_1727(comm.progress());
            // Drops one trailing character at a time until the name fits or only one character is
            // left.
            while (font.method_1727(name) > maxLabelW && name.length() > 1)
                name = name.substring(0, name.length() - 1);
            // Any shortened name loses one more character to make room for the ellipsis, e.g.
            // "Goblin Slayer" trimmed to "Goblin Sl" is shown as "Goblin S…".
            if (!name.equals(comm.name())) name = name.substring(0, name.length() - 1) + "…";

            int color = comm.done() ? COMM_DONE_COLOR : COMM_PROG_COLOR;
            // Right-aligns the progress text 12 px inside the right border.
            int valueX = width - 12 - font.method_1727(comm.progress());
            drawTextAlpha(ctx, font, class_2561.method_43470(name), x + 10, curY + 4, LABEL, false, panelAlpha);
            drawTextAlpha(ctx, font, class_2561.method_43470(comm.progress()), x + valueX, curY + 4, color, true, panelAlpha);
            if (!comm.done()) {
                try {
                    // Progress such as "45%" parses to 45 and fills 45% of the line; text that is
                    // not a plain integer percentage throws and the row simply shows no line.
                    int pct = Integer.parseInt(comm.progress().replace("%", ""));
                    float frac = pct / 100f;
                    int lineX0 = x + 10, lineX1 = x + width - 10, lineY = curY + ROW_HEIGHT - 2;
                    int filled = (int) ((lineX1 - lineX0) * frac);
                    // A 0% commission draws no line at all instead of a zero-width rectangle.
                    if (filled > 0) fillAlpha(ctx, lineX0, lineY, lineX0 + filled, lineY + 1, COMM_TITLE_COLOR, panelAlpha);
                } catch (NumberFormatException ignored) {}
            }
            curY += ROW_HEIGHT;
        }
        if (editing) {
            renderResizeHandle(ctx, x, y, width, height);
            drawTextAlpha(ctx, font, class_2561.method_43470(Lang.t("Hold LMB to move or resize", "Зажмите ЛКМ, чтобы двигать/менять размер")), x, adjustedY + height + 4, HINT_COLOR, false, panelAlpha);
        }
    }

    private void renderPowders(class_332 ctx, class_310 client, boolean editing, float delta, boolean visible) {
        List<SkyblockHudTimers.PowderEntry> powders = visible
            ? timers.getPowders()
            : new ArrayList<>();
        class_327 font = client.field_1772;
        int x = config.powderX, y = config.powderY, width = getPowdersWidth();

        // Powders use a more compact layout: 2 entries give 4 + 13 + 22 + 4 = 43 px.
        int targetH = powders.isEmpty() ? 0 : POWDER_PADDING + POWDER_TITLE_H + powders.size() * POWDER_ROW_HEIGHT + POWDER_PADDING;

        int rowHeight = POWDER_ROW_HEIGHT;
        int height;

        if (visible && config.powdersHeight > 0 && !powders.isEmpty()) {
            height = Math.max(1, config.powdersHeight);
            int contentHeight = Math.max(0, height - POWDER_PADDING - POWDER_TITLE_H - POWDER_PADDING);
            // Unlike the other panels, powder rows advance by this stretched rowHeight, so a
            // taller fixed height spreads the entries apart (minimum 10 px).
            rowHeight = Math.max(10, contentHeight / powders.size());
            animatedPowderHeight = height;
            powderAlpha += (1f - powderAlpha) * lerpFactor(delta, 5f);
        } else {
            boolean wasClosed = animatedPowderHeight < 1f && powderAlpha < 0.05f;
            if (targetH > 0 && wasClosed) {
                powderOffset = 20f;
            }
            float targetAlpha = targetH > 0 ? 1f : 0f;

            animatedPowderHeight += (targetH - animatedPowderHeight) * lerpFactor(delta, 4f);
            powderAlpha += (targetAlpha - powderAlpha) * lerpFactor(delta, 5f);
            powderOffset += (0f - powderOffset) * lerpFactor(delta, 4f);
            height = Math.max(0, (int) Math.ceil(animatedPowderHeight));
        }

        // The row count is stored on every frame, including frames where the panel is hidden.
        lastPowderRowsCount = powders.size();
        if (animatedPowderHeight < 0.5f && powderAlpha < 0.01f) {
            animatedPowderHeight = 0f;
            powderAlpha = 0f;
            return;
        }

        int borderColor = editing ? BORDER_EDIT : BORDER;

        float panelAlpha = Math.max(0.15f, powderAlpha);
        int adjustedY = y + (int) powderOffset;
        fillAlpha(ctx, x, adjustedY, x + width, adjustedY + height, FILL, panelAlpha * bgAlphaFactor());
        fillAlpha(ctx, x, adjustedY, x + width, adjustedY + BORDER_W, borderColor, panelAlpha);
        fillAlpha(ctx, x, adjustedY + height - BORDER_W, x + width, adjustedY + height, borderColor, panelAlpha);
        fillAlpha(ctx, x, adjustedY, x + BORDER_W, adjustedY + height, borderColor, panelAlpha);
        fillAlpha(ctx, x + width - BORDER_W, adjustedY, x + width, adjustedY + height, borderColor, panelAlpha);

        int curY = adjustedY + POWDER_PADDING;
        drawTextAlpha(ctx, font, class_2561.method_43470(Lang.t("Powders", "Пудры")), x + 8, curY, POWDER_TITLE_COLOR, true, panelAlpha);
        curY += POWDER_TITLE_H;
        // The separator extends 2 px further toward each side than the other panels' separators,
        // to match the narrower padding.
        fillAlpha(ctx, x + PADDING - 2, adjustedY + POWDER_PADDING + POWDER_TITLE_H - 3, x + width - PADDING + 2, adjustedY + POWDER_PADDING + POWDER_TITLE_H - 2, 0x55FFFFFF, panelAlpha);

        for (SkyblockHudTimers.PowderEntry powder : powders) {
            if (curY + rowHeight > y + height) break;
            // Amounts are right-aligned 10 px inside the right edge.
            int valueX = width - 10 - font.method_1727(powder.amount());
            drawTextAlpha(ctx, font, class_2561.method_43470(powder.name()), x + 8, curY + 1, LABEL, false, panelAlpha);
            drawTextAlpha(ctx, font, class_2561.method_43470(powder.amount()), x + valueX, curY + 1, COMM_DONE_COLOR, true, panelAlpha);
            curY += rowHeight;
        }
        if (editing) {
            renderResizeHandle(ctx, x, y, width, height);
            ctx.method_51439(font, class_2561.method_43470(Lang.t("Hold LMB to move or resize", "Зажмите ЛКМ, чтобы двигать/менять размер")), x, adjustedY + height + 4, HINT_COLOR, false);
        }
    }

    private List<Row> buildRows(class_327 font) {
        List<Row> rows = new ArrayList<>();
        // With hideInactiveTimers set, each row is added only while its timer has something to
        // show; otherwise all four rows are always built.
        boolean hide = config.hideInactiveTimers;

        long comboMs   = timers.getComboRemainingMs();
        int  comboCount = timers.getComboCount();
        long activeMs  = timers.getMinerActiveRemainingMs();
        long cooldownMs = timers.getMinerCooldownRemainingMs();
        long flightMs = timers.getFlightRemainingMs();
        long flightTotal = timers.getFlightTotalMs();

        if (!hide || comboCount > 0) {
            // Fraction of the combo window left: 2500 ms of a 10 s window gives 0.25; a
            // non-positive configured duration gives 0 to avoid dividing by zero.
            float frac = config.comboSeconds > 0 ? comboMs / (config.comboSeconds * 1000f) : 0f;
            // 0.25 is below the 0.3 threshold, so that combo is urgent; an expired combo (0 ms) is
            // never urgent.
            boolean urgent = comboMs > 0 && frac < COMBO_URGENT_FRACTION;
            rows.add(new Row("Combo extend",
                comboCount > 0 ? comboCount + "x " + formatTime(comboMs) : "none",
                comboMs > 0 ? urgencyColor(frac, COMBO_URGENT_FRACTION) : DIM, frac, urgent, getTimersWidth(), font));
        }
        // The cooldown row is added while the ability is cooling down, and always when inactive
        // timers are not hidden.
        if (!hide || cooldownMs > 0) {
            float frac = config.minerCooldownSeconds > 0 ? cooldownMs / (config.minerCooldownSeconds * 1000f) : 0f;
            boolean urgent = cooldownMs > 0 && frac < MINER_ALMOST_FRACTION;
            // Ready shows GOOD, a cooldown in its last 15% shows ALMOST_READY, and any longer
            // cooldown shows WARN.
            int color = cooldownMs <= 0 ? GOOD : (urgent ? ALMOST_READY : WARN);
            rows.add(new Row("Miner ability",
                cooldownMs > 0 ? formatTime(cooldownMs) : "ready",
                color, frac, urgent, getTimersWidth(), font));
        }
        if (!hide || activeMs > 0) {
            float frac = config.minerDurationSeconds > 0 ? activeMs / (config.minerDurationSeconds * 1000f) : 0f;
            rows.add(new Row("Miner active",
                activeMs > 0 ? formatTime(activeMs) : "none",
                activeMs > 0 ? GOOD : DIM, frac, activeMs > 0 && activeMs < MINER_ACTIVE_URGENT_MS, getTimersWidth(), font));
        }
        if (!hide || flightMs > 0) {
            // Flight uses the total reported by timers rather than a configured duration, so its
            // fraction stays correct for any flight length.
            float frac = flightTotal > 0 ? (float) flightMs / flightTotal : 0f;
            rows.add(new Row("Flight",
                flightMs > 0 ? formatTime(flightMs) : "none",
                flightMs > 0 ? GOOD : DIM, frac, false, getTimersWidth(), font));
        }
        return rows;
    }

    /**
     * Fills a rectangle one pixel row at a time, narrowing the first and last radius rows to cut
     * the corners; the radius is capped at half the smaller side.
     */
    private static void fillRounded(class_332 ctx, int x, int y, int width, int height, int radius, int color) {
        if (width <= 0 || height <= 0) return;
        radius = Math.max(0, Math.min(radius, Math.min(width, height) / 2));
        for (int row = 0; row < height; row++) {
            int inset = cornerInset(row, height, radius);
            int startX = x + inset;
            int endX = x + width - inset;
            if (endX > startX) ctx.method_25294(startX, y + row, endX, y + row + 1, color);
        }
    }

    /**
     * Distance from the nearer top or bottom edge picks the corner curve: with radius 4, row 0
     * gives round(4 - sqrt(16 - 16)) = 4, row 1 gives round(4 - sqrt(7)) = 1, and rows from index
     * 4 up give 0.
     */
    private static int cornerInset(int row, int height, int radius) {
        if (radius <= 0) return 0;
        int dist = Math.min(row, height - 1 - row);
        if (dist >= radius) return 0;
        double dy = radius - dist;
        double dx = Math.sqrt(Math.max(0, radius * radius - dy * dy));
        return (int) Math.round(radius - dx);
    }

    /**
     * Blends each 8-bit channel separately with t clamped to 0..1 and truncated toward zero;
     * halfway from 0xFFFFAA00 to 0xFF55FF55 gives 0xFFAAD42A.
     */
    private static int lerpColor(int from, int to, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int a1 = (from >> 24) & 0xFF, r1 = (from >> 16) & 0xFF, g1 = (from >> 8) & 0xFF, b1 = from & 0xFF;
        int a2 = (to   >> 24) & 0xFF, r2 = (to   >> 16) & 0xFF, g2 = (to   >> 8) & 0xFF, b2 = to   & 0xFF;
        int a = (int)(a1 + (a2 - a1) * t), r = (int)(r1 + (r2 - r1) * t);
        int g = (int)(g1 + (g2 - g1) * t), b = (int)(b1 + (b2 - b1) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int urgencyColor(float fraction, float threshold) {
        if (fraction >= threshold) return GOOD;
        // Below the threshold the color slides from WARN at 0 to GOOD at the threshold: fraction
        // 0.15 with threshold 0.3 uses t = 0.5.
        return lerpColor(WARN, GOOD, fraction / threshold);
    }

    /**
     * At 60 s and above shows minutes plus zero-padded seconds (75300 ms gives "1m15s"); below
     * that shows tenths, truncated (4250 ms gives "4.2s"); zero or negative gives "0s".
     */
    private static String formatTime(long ms) {
        if (ms <= 0) return "0s";
        long sec = ms / 1000;
        if (sec >= 60) return (sec / 60) + "m" + String.format("%02d", sec % 60) + "s";
        return sec + "." + (ms % 1000 / 100) + "s";
    }

    public int getStatsBarX(class_310 client) { return config.statsBarX; }
    public int getStatsBarY(class_310 client) { return config.statsBarY; }

    private void renderStatsBar(class_332 ctx, class_310 client, boolean editing, float delta) {
        int hp = timers.getStatHpCurrent();
        int hpMax = timers.getStatHpMax();
        int def = timers.getStatDef();
        int mana = timers.getStatManaCurrent();
        int manaMax = timers.getStatManaMax();

        // All three stats at zero means no data, which fades the panel out.
        boolean hasData = hp != 0 || def != 0 || mana != 0;
        statsAlpha += ((hasData ? 1f : 0f) - statsAlpha) * lerpFactor(delta, 5f);

        // Once the panel has faded out with no data, the smoothed values reset to the sentinel so
        // the next appearance snaps to fresh numbers.
        if (statsAlpha <= 0.01f) {
            if (!hasData) {
                smoothHp = smoothDef = smoothMana = -1f;
            }
            return;
        }

        // The first frame with data starts each smoothed value at the real stat.
        if (smoothHp < 0) smoothHp = hp;
        if (smoothDef < 0) smoothDef = def;
        if (smoothMana < 0) smoothMana = mana;

        float lerp = lerpFactor(delta, 6f);
        // Only the bar fill is smoothed; the numbers printed in each row are the raw current
        // values.
        smoothHp += (hp - smoothHp) * lerp;
        smoothDef += (def - smoothDef) * lerp;
        smoothMana += (mana - smoothMana) * lerp;

        class_327 font = client.field_1772;
        int x = config.statsBarX, y = config.statsBarY, width = getStatsBarWidth();
        int height = getStatsBarHeight();
        int rowHeight = ROW_HEIGHT;
        // A fixed configured height divides the space under the title into three stat rows, at
        // least 12 px each.
        if (config.statsBarHeight > 0) {
            int contentHeight = Math.max(0, height - PADDING - TITLE_H - PADDING);
            rowHeight = Math.max(12, contentHeight / 3);
        }

        int borderColor = editing ? BORDER_EDIT : BORDER;

        float panelAlpha = Math.max(0.15f, statsAlpha);
        fillAlpha(ctx, x, y, x + width, y + height, FILL, panelAlpha * bgAlphaFactor());
        fillAlpha(ctx, x, y, x + width, y + BORDER_W, borderColor, panelAlpha);
        fillAlpha(ctx, x, y + height - BORDER_W, x + width, y + height, borderColor, panelAlpha);
        fillAlpha(ctx, x, y, x + BORDER_W, y + height, borderColor, panelAlpha);
        fillAlpha(ctx, x + width - BORDER_W, y, x + width, y + height, borderColor, panelAlpha);

        int curY = y + PADDING;
        drawTextAlpha(ctx, font, class_2561.method_43470(Lang.t("Stats", "Статы")), x + 10, curY, STATS_TITLE_COLOR, true, panelAlpha);
        curY += TITLE_H;
        fillAlpha(ctx, x + PADDING, y + PADDING + TITLE_H - 3, x + width - PADDING, y + PADDING + TITLE_H - 2, 0x55FFFFFF, panelAlpha);

        drawStatRow(ctx, font, getStatLabel("Health", width, font), hp + "/" + hpMax, x, curY, width, STATS_HP_COLOR, Math.round(smoothHp), hpMax, STATS_HP_BG, rowHeight, panelAlpha);
        curY += rowHeight;
        // Defense has no maximum, so the bar is scaled against 1000 unless defense exceeds that,
        // in which case it is shown full.
        drawStatRow(ctx, font, getStatLabel("Defense", width, font), String.valueOf(def), x, curY, width, STATS_DEF_COLOR, Math.round(smoothDef), Math.max(1000, def), STATS_DEF_BG, rowHeight, panelAlpha);
        curY += rowHeight;
        drawStatRow(ctx, font, getStatLabel("Mana", width, font), mana + "/" + manaMax, x, curY, width, STATS_MANA_COLOR, Math.round(smoothMana), manaMax, STATS_MANA_BG, rowHeight, panelAlpha);

        if (editing) {
            renderResizeHandle(ctx, x, y, width, height);
            drawTextAlpha(ctx, font, class_2561.method_43470(Lang.t("Hold LMB to move or resize", "Зажмите ЛКМ, чтобы двигать/менять размер")), x, y + height + 4, HINT_COLOR, false, panelAlpha);
        }
    }

    private void drawStatRow(class_332 ctx, class_327 font, String label, String value, int x, int y, int width, int color, int cur, int max, int bgColor, int rowHeight, float alpha) {
        // Values are right-aligned 12 px inside the right edge; the bar sits 2 px above the bottom
        // of the row.
        int valueX = width - 12 - font.method_1727(value);
        drawTextAlpha(ctx, font, class_2561.method_43470(label), x + 10, y + 4, LABEL, false, alpha);
        drawTextAlpha(ctx, font, class_2561.method_43470(value), x + valueX, y + 4, color, true, alpha);
        int lineX0 = x + 10, lineX1 = x + width - 10, lineY = y + rowHeight - 2;
        // Both bar colors pass through withAlpha, so the 0x77 alpha in the background constants is
        // replaced by the panel's opacity.
        fillBar(ctx, lineX0, lineY, lineX1 - lineX0, 1, cur, max,
                withAlpha(bgColor, alpha), withAlpha(color, alpha));
    }

    private static String getStatLabel(String key, int width, class_327 font) {
        String full = switch (key) {
            case "Health" -> Lang.t("Health", "Здоровье");
            case "Defense" -> Lang.t("Defense", "Защита");
            case "Mana" -> Lang.t("Mana", "Мана");
            default -> key;
        };
        // If the full label plus 46 px of room for the value does not fit the panel width, an
        // abbreviated label is used instead.
        if (font.method_1727(full) + 46 > width) {
            return switch (key) {
                case "Health" -> Lang.t("HP", "ЗД");
                case "Defense" -> Lang.t("DEF", "ЗЩ");
                case "Mana" -> Lang.t("MP", "МН");
                default -> full;
            };
        }
        return full;
    }

    /**
     * Draws an 8 x 8 square in the panel's bottom-right corner with a 1 px outline, placed from
     * the unshifted panel y.
     */
    private static void renderResizeHandle(class_332 ctx, int x, int y, int width, int height) {
        int hx = x + width - HANDLE_SIZE;
        int hy = y + height - HANDLE_SIZE;
        ctx.method_25294(hx, hy, hx + HANDLE_SIZE, hy + HANDLE_SIZE, HANDLE_FILL);
        ctx.method_25294(hx, hy, hx + HANDLE_SIZE, hy + 1, HANDLE_BORDER);
        ctx.method_25294(hx, hy + HANDLE_SIZE - 1, hx + HANDLE_SIZE, hy + HANDLE_SIZE, HANDLE_BORDER);
        ctx.method_25294(hx, hy, hx + 1, hy + HANDLE_SIZE, HANDLE_BORDER);
        ctx.method_25294(hx + HANDLE_SIZE - 1, hy, hx + HANDLE_SIZE, hy + HANDLE_SIZE, HANDLE_BORDER);
    }

    private static void fillBar(class_332 ctx, int x, int y, int w, int h, int cur, int max, int bgColor, int fgColor) {
        ctx.method_25294(x, y, x + w, y + h, bgColor);
        // The fill is skipped for a zero or negative current value or maximum, which also avoids
        // dividing by zero.
        if (max > 0 && cur > 0) {
            // Any positive value shows at least 2 px and never more than the bar width: 50 of 200
            // on a 145 px bar gives 36 px.
            int fill = Math.min(w, Math.max(2, (int)((float)cur / max * w)));
            ctx.method_25294(x, y, x + fill, y + h, fgColor);
        }
    }

    private static void drawCentered(class_332 ctx, class_327 font, String text, int barX, int barW, int y, int color) {
        // Centres the text inside the given span using its measured width; integer division rounds
        // odd leftovers down.
        int tx = barX + (barW - font.method_1727(text)) / 2;
        ctx.method_51439(font, class_2561.method_43470(text), tx, y, color, true);
    }

    private static void drawRight(class_332 ctx, class_327 font, String text, int barX, int barW, int y, int color) {
        // Places the text so that its right edge touches barX + barW.
        int tx = barX + barW - font.method_1727(text);
        ctx.method_51439(font, class_2561.method_43470(text), tx, y, color, true);
    }

    /**
     * One immutable timer row, with its value position precomputed from the panel width at the
     * moment the row is built.
     */
    @Environment(EnvType.CLIENT)
    private static class Row {
        final String label;
        final String value;
        final int color;
        final int valueX;
        final float fraction;
        final boolean urgent;

        Row(String label, String value, int color, float fraction, boolean urgent, int width, class_327 font) {
            this.label = label;
            this.value = value;
            this.color = color;
            this.fraction = fraction;
            this.urgent = urgent;
            // The value is right-aligned 12 px inside the right edge, so a panel width change
            // takes effect on the next buildRows call.
            this.valueX = width - 12 - font.method_1727(value);
        }
    }
}
