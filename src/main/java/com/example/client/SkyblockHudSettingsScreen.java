/*
 * Builds a two-column settings screen that edits a SkyblockHudConfig in place: toggle buttons on
 * the left, sliders on the right, and a fixed footer with Reset Position and Done. Each widget's
 * unscrolled Y is recorded in baseY, and applyScroll turns that into a screen position from
 * scrollOffset, which the mouse wheel changes within 0..maxScroll. Layout fields (column X, footer
 * Y, maxScroll) are computed in the init method, so it must run before scrolling or rendering.
 * Widgets write into the config as they change; the config is saved on Done, on Reset Position and
 * when the screen closes.
 */
package com.example.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class SkyblockHudSettingsScreen extends class_437 {
    private final class_437 parent;
    private final SkyblockHudConfig config;
    private static final int COL_W    = 150;
    private static final int COL_GAP  = 20;
    private static final int BTN_H    = 20;
    /**
     * Vertical pitch of one row: a 20 px widget plus a 4 px gap. It is also the scroll distance
     * for one wheel notch.
     */
    private static final int SPACING  = 24;
    private static final int HEADER_COLOR = 0xFF8888CC;
    private static final int TITLE_Y  = 20;
    /**
     * Top of the scrolling band; rows and the scrollbar track start here, below the title.
     */
    private static final int CONTENT_TOP = 36;
    /**
     * Height kept for the footer below the scrolling band; the footer buttons sit 8 px into it.
     */
    private static final int FOOTER_H    = 34;

    /**
     * Computed in init from the screen width, e.g. width 400 gives cx 200, a total width of 320,
     * leftX 40 and rightX 210.
     */
    private int leftX, rightX;
    private int footerY;

    private final List<class_339> scrollableWidgets = new ArrayList<>();
    private final List<class_339> footerWidgets = new ArrayList<>();
    /**
     * Unscrolled Y of each scrollable widget; applyScroll subtracts scrollOffset from it on every
     * scroll.
     */
    private final Map<class_339, Integer> baseY = new HashMap<>();
    private int headerBaseY;
    /**
     * Not reset in init, so the scroll position survives a rebuild of the layout and is only
     * clamped to the new maxScroll.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private int contentBottom;

    public SkyblockHudSettingsScreen(class_437 parent, SkyblockHudConfig config) {
        super(class_2561.method_43470(Lang.t("SkyBlock HUD Settings", "Настройки SkyBlock HUD")));
        this.parent = parent;
        this.config = config;
    }

    @Override
    protected void method_25426() {
        // Init can run again on the same screen, for example after a resize, so the lists from a
        // previous layout are emptied before the widgets are rebuilt.
        scrollableWidgets.clear();
        footerWidgets.clear();
        baseY.clear();
        int cx = this.field_22789 / 2;
        int totalWidth = COL_W * 2 + COL_GAP;
        leftX  = cx - totalWidth / 2;
        rightX = leftX + COL_W + COL_GAP;

        // Footer buttons sit 26 px above the bottom, e.g. height 240 gives footerY 214, so they
        // span 214 to 234.
        footerY = this.field_22790 - FOOTER_H + 8;

        // headerBaseY is 48 and both columns start one row lower at 72; the column headers are
        // drawn between the two.
        headerBaseY = CONTENT_TOP + 12;
        int leftCursor  = headerBaseY + SPACING;
        int rightCursor = headerBaseY + SPACING;

        // Each addToggle returns the next free Y, so the ten toggles end with leftCursor at 72 +
        // 10 * 24 = 312.
        leftCursor = addToggle(Lang.t("HUD Enabled", "HUD включён"), config.enabled,
                leftX, leftCursor, v -> config.enabled = v);
        leftCursor = addToggle(Lang.t("Hypixel Only", "Только на Hypixel"), config.hypixelOnly,
                leftX, leftCursor, v -> config.hypixelOnly = v);
        leftCursor = addToggle(Lang.t("Hide Inactive Timers", "Скрывать неактивные таймеры"),
                config.hideInactiveTimers, leftX, leftCursor, v -> config.hideInactiveTimers = v);
        leftCursor = addToggle(Lang.t("Show Title", "Показывать заголовок"), config.showTitle,
                leftX, leftCursor, v -> config.showTitle = v);
        leftCursor = addToggle(Lang.t("Show Commissions", "Показывать поручения"), config.showCommissions,
                leftX, leftCursor, v -> config.showCommissions = v);
        leftCursor = addToggle(Lang.t("Show Powders", "Показывать пудры"), config.showPowders,
                leftX, leftCursor, v -> config.showPowders = v);
        leftCursor = addToggle(Lang.t("Show Stats Bar", "Показывать панель статов"), config.showStatsBar,
                leftX, leftCursor, v -> config.showStatsBar = v);
        leftCursor = addToggle(Lang.t("Mining Zone Only", "Только в зоне добычи"), config.miningZoneOnly,
                leftX, leftCursor, v -> config.miningZoneOnly = v);
        leftCursor = addToggle(Lang.t("Item Rarity Colors", "Цвета редкости предметов"), config.showItemRarityBackground,
                leftX, leftCursor, v -> config.showItemRarityBackground = v);
        leftCursor = addToggle(Lang.t("Smooth Animations", "Плавные анимации"), config.smoothAnimations,
                leftX, leftCursor, v -> config.smoothAnimations = v);

        // The right column holds thirteen widgets, ending at rightCursor 72 + 13 * 24 = 384, so it
        // sets the content height.
        rightCursor = addWidget(new AlphaSlider(rightX, rightCursor, COL_W, BTN_H, config), rightCursor);
        // The short IntSlider constructor shows values with an "s" suffix and never shows Auto.
        rightCursor = addWidget(new IntSlider(rightX, rightCursor, COL_W, BTN_H,
                Lang.t("Combo Duration", "Длительность комбо"), 1, 30, config.comboSeconds,
                val -> config.comboSeconds = val), rightCursor);
        rightCursor = addWidget(new IntSlider(rightX, rightCursor, COL_W, BTN_H,
                Lang.t("Miner Active Secs", "Майнер: активен, сек"), 5, 120, config.minerDurationSeconds,
                val -> config.minerDurationSeconds = val), rightCursor);
        rightCursor = addWidget(new IntSlider(rightX, rightCursor, COL_W, BTN_H,
                Lang.t("Miner Cooldown Secs", "Майнер: КД, сек"), 10, 300, config.minerCooldownSeconds,
                val -> config.minerCooldownSeconds = val), rightCursor);
        rightCursor = addWidget(new ScaleSlider(rightX, rightCursor, COL_W, BTN_H, config), rightCursor);

        rightCursor = addWidget(new IntSlider(rightX, rightCursor, COL_W, BTN_H,
                Lang.t("Timers Width", "Ширина таймеров"), 80, 400,
                config.timersWidth, " px", false, val -> config.timersWidth = val), rightCursor);
        rightCursor = addWidget(new IntSlider(rightX, rightCursor, COL_W, BTN_H,
                Lang.t("Commissions Width", "Ширина поручений"), 80, 400,
                config.commissionsWidth, " px", false, val -> config.commissionsWidth = val), rightCursor);
        // Height sliders start at 0 with zeroMeansAuto set, so the leftmost position is labelled
        // Auto rather than "0 px".
        rightCursor = addWidget(new IntSlider(rightX, rightCursor, COL_W, BTN_H,
                Lang.t("Commissions Height", "Высота поручений"), 0, 300,
                config.commissionsHeight, " px", true, val -> config.commissionsHeight = val), rightCursor);
        rightCursor = addWidget(new IntSlider(rightX, rightCursor, COL_W, BTN_H,
                Lang.t("Powders Width", "Ширина пудр"), 80, 400,
                config.powdersWidth, " px", false, val -> config.powdersWidth = val), rightCursor);
        rightCursor = addWidget(new IntSlider(rightX, rightCursor, COL_W, BTN_H,
                Lang.t("Powders Height", "Высота пудр"), 0, 300,
                config.powdersHeight, " px", true, val -> config.powdersHeight = val), rightCursor);
        rightCursor = addWidget(new IntSlider(rightX, rightCursor, COL_W, BTN_H,
                Lang.t("Stats Width", "Ширина статов"), 80, 400,
                config.statsBarWidth, " px", false, val -> config.statsBarWidth = val), rightCursor);
        rightCursor = addWidget(new IntSlider(rightX, rightCursor, COL_W, BTN_H,
                Lang.t("Stats Height", "Высота статов"), 0, 300,
                config.statsBarHeight, " px", true, val -> config.statsBarHeight = val), rightCursor);

        rightCursor = addWidget(new IntSlider(rightX, rightCursor, COL_W, BTN_H,
                Lang.t("Rarity BG Opacity", "Прозрачность фона редкости"), 0, 255,
                config.itemRarityAlpha, "", false, val -> config.itemRarityAlpha = val), rightCursor);

        // With the counts above contentBottom is 384, the right column's end.
        contentBottom = Math.max(leftCursor, rightCursor);
        int visibleHeight = this.field_22790 - CONTENT_TOP - FOOTER_H;
        // Content spans contentBottom - headerBaseY; e.g. height 240 gives visibleHeight 170 and
        // maxScroll 384 - 48 - 170 = 166, while a screen tall enough for all rows gives 0.
        maxScroll = Math.max(0, contentBottom - headerBaseY - visibleHeight);
        // Keeps an offset from a previous layout in range, e.g. after the window grows and
        // maxScroll shrinks.
        scrollOffset = Math.min(scrollOffset, maxScroll);

        // Footer buttons are added directly rather than through addWidget, so they get no baseY
        // entry and applyScroll never moves them.
        footerWidgets.add(this.method_37063(class_4185.method_46430(
                class_2561.method_43470(Lang.t("Reset Position", "Сбросить позицию")),
                btn -> { config.x = 4; config.y = 4;
                    config.timersWidth = SkyblockHudRenderer.WIDTH; config.commissionsWidth = SkyblockHudRenderer.WIDTH;
                    config.powdersWidth = SkyblockHudRenderer.POWDER_WIDTH; config.statsBarWidth = SkyblockHudRenderer.WIDTH;
                    config.timersHeight = 0; config.commissionsHeight = 0;
                    config.powdersHeight = 0; config.statsBarHeight = 0;
                    config.statsBarX = 4; config.statsBarY = 320; config.save(); })
                .method_46434(leftX, footerY, COL_W, BTN_H).method_46431()));

        footerWidgets.add(this.method_37063(class_4185.method_46430(
                class_2561.method_43470(Lang.t("Done", "Готово")),
                btn -> { config.save(); this.field_22787.method_1507(parent); })
                .method_46434(rightX, footerY, COL_W, BTN_H).method_46431()));

        // Widgets were placed at their base Y; this applies the current offset and sets their
        // visible and clickable flags.
        applyScroll();
    }

    private int addToggle(String label, boolean initial, int x, int y, Consumer<Boolean> setter) {
        // Single-element array so the click handler can flip the state it captured
        boolean[] state = { initial };
        // The button text is rebuilt from the flipped state on each click, and the setter writes
        // it to the config at once.
        class_4185 button = class_4185.method_46430(
                toggleText(label, state[0]),
                btn -> { state[0] = !state[0]; setter.accept(state[0]);
                    btn.method_25355(toggleText(label, state[0])); })
                .method_46434(x, y, COL_W, BTN_H).method_46431();
        return addWidget(button, y);
    }

    /**
     * Registers the widget as a drawable child, records its base Y for scrolling and returns the Y
     * of the next row.
     */
    private int addWidget(class_339 widget, int y) {
        this.method_37063(widget);
        scrollableWidgets.add(widget);
        baseY.put(widget, y);
        return y + SPACING;
    }

    // Moves widgets by the scroll offset and disables those outside the content area
    private void applyScroll() {
        int visibleTop = CONTENT_TOP;
        int visibleBottom = this.field_22790 - FOOTER_H;
        for (class_339 widget : scrollableWidgets) {
            // e.g. base 72 with offset 48 gives y 24; its bottom at 44 still reaches the band at
            // 36, so it stays shown.
            int y = baseY.get(widget) - scrollOffset;
            widget.method_46419(y);
            // A widget counts as visible while any part of it overlaps the band. Edge rows stay
            // usable, and the clip region cuts off their overflow, but a row reaching into the
            // footer row is not clickable, so the footer buttons get their clicks.
            boolean visible = (y + BTN_H >= visibleTop) && (y <= visibleBottom);
            widget.field_22764 = visible;
            // e.g. height 240: y 196 is visible because it is at most 206, but its bottom at 216
            // passes footerY 214, so it does not take clicks.
            widget.field_22763 = visible && y + BTN_H <= footerY;
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Returning false when nothing can scroll leaves the wheel event unhandled by this screen.
        if (maxScroll <= 0) return false;
        // A wheel amount of 1.0 moves 24 px, one row; scrolling up (positive amount) lowers the
        // offset, and the int cast truncates fractions, so 0.5 moves 12 px.
        scrollOffset -= (int)(verticalAmount * SPACING);
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
        applyScroll();
        return true;
    }

    private static class_2561 toggleText(String label, boolean value) {
        String state = value ? Lang.t("ON", "ВКЛ") : Lang.t("OFF", "ВЫКЛ");
        // Minecraft formatting codes: the state word is green when on and red when off, while the
        // label keeps the default colour.
        String color = value ? "§a" : "§c";
        return class_2561.method_43470(label + ": " + color + state);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Clips drawing to the band between CONTENT_TOP and the footer, so rows scrolled past
        // either edge are cut off.
        ctx.method_44379(0, CONTENT_TOP, this.field_22789, this.field_22790 - FOOTER_H);

        // Sits 12 px above the first row and scrolls with the content, e.g. 48 + 24 - 12 = 60 at
        // offset 0.
        int headerY = headerBaseY + SPACING - 12 - scrollOffset;
        ctx.method_51439(this.field_22793, class_2561.method_43470(Lang.t("General","Общее")),
                leftX, headerY, HEADER_COLOR, false);
        ctx.method_51439(this.field_22793, class_2561.method_43470(Lang.t("Timers","Таймеры")),
                rightX, headerY, HEADER_COLOR, false);

        // Draws every child widget, footer buttons included, while the clip region is still
        // active.
        super.method_25394(ctx, mouseX, mouseY, delta);

        ctx.method_44380();
        // The footer lies outside the clip region, so its buttons are drawn again once it ends.
        for (class_339 widget : footerWidgets) widget.method_25394(ctx, mouseX, mouseY, delta);

        // Drawn after clipping ends, so the title never scrolls or gets cut.
        ctx.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, TITLE_Y, 0xFFFFDD44);

        // The scrollbar appears only when the content is taller than the band.
        if (maxScroll > 0) {
            int trackX = this.field_22789 - 8;
            int trackTop = CONTENT_TOP;
            int trackHeight = this.field_22790 - FOOTER_H - CONTENT_TOP;
            ctx.method_25294(trackX, trackTop, trackX + 4, trackTop + trackHeight, 0x40FFFFFF);
            int visibleHeight = this.field_22790 - CONTENT_TOP - FOOTER_H;
            int totalHeight   = contentBottom - headerBaseY;
            // Thumb size is the visible share of the content, at least 16 px, e.g. 170 * 170 / 336
            // = 86; the long product avoids int overflow.
            int thumbHeight   = Math.max(16, (int)((long)trackHeight * visibleHeight / totalHeight));
            // maxScroll is positive here, so the division is defined; e.g. offset 166 gives 36 +
            // 84 = 120, placing the thumb's bottom at the track's end, 206.
            int thumbY        = trackTop + (int)((long)(trackHeight - thumbHeight) * scrollOffset / maxScroll);
            ctx.method_25294(trackX, thumbY, trackX + 4, thumbY + thumbHeight, 0xA0FFDD44);
        }
    }

    @Override
    public void method_25419() {
        // The same save and return to the parent as Done, for the screen being closed without that
        // button.
        config.save();
        this.field_22787.method_1507(parent);
    }

    @FunctionalInterface @Environment(EnvType.CLIENT)
    interface IntSetter { void set(int value); }

    @Environment(EnvType.CLIENT)
    private static class AlphaSlider extends class_357 {
        private final SkyblockHudConfig config;
        AlphaSlider(int x, int y, int width, int height, SkyblockHudConfig config) {
            super(x, y, width, height, class_2561.method_43470(""), config.backgroundAlpha / 255.0);
            this.config = config;
            // Builds the label once so it shows the starting value before any drag.
            method_25346();
        }
        @Override
        protected void method_25346() {
            method_25355(class_2561.method_43470(Lang.t("BG Opacity", "Прозрачность фона") + ": " + (int)(this.field_22753 * 255)));
        }
        @Override
        protected void method_25344() {
            // Writes the config on each change; saving happens when the screen is left or Reset
            // Position is pressed.
            config.backgroundAlpha = (int)(this.field_22753 * 255);
        }
    }

    @Environment(EnvType.CLIENT)
    private static class ScaleSlider extends class_357 {
        private final SkyblockHudConfig config;
        private static final float MIN = 0.5f;
        private static final float MAX = 2.0f;
        ScaleSlider(int x, int y, int width, int height, SkyblockHudConfig config) {
            // Starts at (scale - 0.5) / 1.5, so a scale of 1.0 begins at about 0.333.
            super(x, y, width, height, class_2561.method_43470(""), (config.hudScale - MIN) / (MAX - MIN));
            this.config = config;
            method_25346();
        }
        // Maps the slider position to a scale rounded to steps of 0.05
        private float currentScale() {
            float raw = MIN + (float)this.field_22753 * (MAX - MIN);
            // e.g. position 0.487 gives raw 1.2305, times 20 is 24.61, which rounds to 25, giving
            // 1.25, shown as 125%.
            return Math.round(raw * 20) / 20.0f;
        }
        @Override
        protected void method_25346() {
            int pct = Math.round(currentScale() * 100);
            method_25355(class_2561.method_43470(Lang.t("HUD Size", "Размер HUD") + ": " + pct + "%"));
        }
        @Override
        protected void method_25344() {
            config.hudScale = currentScale();
        }
    }

    @Environment(EnvType.CLIENT)
    private static class IntSlider extends class_357 {
        private final String  label;
        private final int     min;
        private final int     max;
        private final IntSetter setter;
        private final String  suffix;
        private final boolean zeroMeansAuto;

        IntSlider(int x, int y, int width, int height, String label,
                  int min, int max, int current, IntSetter setter) {
            this(x, y, width, height, label, min, max, current, "s", false, setter);
        }

        IntSlider(int x, int y, int width, int height, String label,
                  int min, int max, int current, String suffix,
                  boolean zeroMeansAuto, IntSetter setter) {
            // Starts at (current - min) / (max - min), e.g. combo 10 in 1..30 gives 9 / 29, about
            // 0.31.
            super(x, y, width, height, class_2561.method_43470(""),
                    (double)(current - min) / (max - min));
            this.label        = label;
            this.min          = min;
            this.max          = max;
            this.setter       = setter;
            this.suffix       = suffix;
            this.zeroMeansAuto= zeroMeansAuto;
            method_25346();
        }

        @Override
        protected void method_25346() {
            // Rounds the position back onto the integer range, e.g. 0.31 * 29 = 8.99 rounds to 9,
            // plus min 1 gives 10, so a starting value comes back unchanged.
            int val = (int)Math.round(this.field_22753 * (max - min)) + min;
            // Auto appears only for sliders built with zeroMeansAuto and only at exactly 0.
            String valueText = (zeroMeansAuto && val == 0)
                    ? Lang.t("Auto", "Авто")
                    : val + suffix;
            method_25355(class_2561.method_43470(label + ": " + valueText));
        }

        @Override
        protected void method_25344() {
            // The same formula as the label, so the stored value always matches the number on
            // screen.
            setter.set((int)Math.round(this.field_22753 * (max - min)) + min);
        }
    }
}
