/*
 * End-to-end tests start the mod through its entrypoint in a scripted game. play runs script steps
 * such as key presses, clicks, chat, tab lines and frames, and returns what the game printed; each
 * drawn string appears there as a line of x, y and text. Assertions search that output with
 * multiline regexes, read the saved JSON back, or inspect the client kept from the last run. A
 * second group drives SkyblockHudTimers and the rarity mixin directly, building the tab list or
 * the slot by hand. The config file is removed before each test, so every run starts from the
 * defaults.
 */
package com.example.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.example.client.mixin.HandledScreenMixin;
import com.google.gson.Gson;
import com.mojang.authlib.GameProfile;

import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.client.main.Main;

/** The mod started through its entrypoint in the stand-in game, played by scripts. */
class SkyblockHudTest {
    private static final Path CONFIG = Path.of("config", "skyblockhud.json");
    private class_310 client;

    @BeforeEach
    void noConfigFile() throws Exception {
        // Without this, a file left by an earlier test would be loaded as this test's settings,
        // and saved() could read a stale file.
        Files.deleteIfExists(CONFIG);
    }

    private String play(String... script) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The client is kept so that tests can look at its open screen afterwards.
        client = Main.play(List.of(script), new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    private static SkyblockHudConfig saved() throws Exception {
        return new Gson().fromJson(Files.readString(CONFIG), SkyblockHudConfig.class);
    }

    private static void assertShows(String out, String regex) {
        // MULTILINE lets ^ and $ match at each output line, and a failure prints the whole output.
        assertTrue(Pattern.compile(regex, Pattern.MULTILINE).matcher(out).find(), regex + " not in:\n" + out);
    }

    @Test
    void settingsKeyOpensSettingsScreen() throws Exception {
        play("key key.skyblockhud.settings");
        assertInstanceOf(SkyblockHudSettingsScreen.class, client.field_1755);
    }

    @Test
    void settingsChangedOnScreenAreSavedAndReadBackOnNextStart() throws Exception {
        // HUD Enabled is the first toggle, at (320, 72); the Combo Duration slider spans x 490..640 at y 96
        play("key key.skyblockhud.settings", "click 330 80", "click 639 100", "esc");
        // Closing the screen with esc has left both changes in the file.
        assertFalse(saved().enabled);
        assertEquals(30, saved().comboSeconds);
        // A fresh run loads that file, so the screen now shows the saved values.
        String out = play("key key.skyblockhud.settings", "frame settings.png");
        assertShows(out, " HUD Enabled: OFF$");
        assertShows(out, " Combo Duration: 30s$");
        assertShows(out, "^320 60 General$");
        // 210 high: the HUD Size row at y 168 reaches into the footer row at 184, over the top of Done
        play("window 960 210", "key key.skyblockhud.settings", "click 500 186");
        // The click at y 186 closed the screen, despite the overlap.
        assertFalse(client.field_1755 instanceof SkyblockHudSettingsScreen);
    }

    @Test
    void brokenConfigFileGivesDefaults() throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // The JSON is cut off inside a value, so Gson fails and even x, which comes before the
        // break, falls back to 4.
        Files.writeString(CONFIG, "{\"x\": 99, \"enabled\": fals");
        SkyblockHudConfig config = SkyblockHudConfig.load();
        assertEquals(4, config.x);
        assertTrue(config.enabled);
    }

    @Test
    void timersPanelShowsComboMinerAndFlight() throws Exception {
        // The tick makes readTab see the tab lines; 1h 2m 3s equals 62m3s.
        String out = play("server mc.hypixel.net", "tab Info:", "tab  Flight Duration: 1h 2m 3s", "tick",
                "chat +5 Kill Combo +3% ✯ Magic Find", "chat You used your Mining Speed Boost Pickaxe Ability!",
                "frame timers.png");
        // The default combo lasts 10 s, so the little time that has elapsed leaves 8.x or 9.x s.
        assertShows(out, "^14 36 Combo extend\n\\d+ 36 5x [89]\\.\\ds$");
        assertShows(out, "^14 54 Miner ability\n\\d+ 54 1m5\\ds$");
        // Active for 15 s with a 120 s cooldown, both counted from the same use.
        assertShows(out, "^14 72 Miner active\n\\d+ 72 1[34]\\.\\ds$");
        assertShows(out, "^14 90 Flight\n\\d+ 90 62m0[0-3]s$");
        out = play("server mc.hypixel.net", "chat You used your Mining Speed Boost Pickaxe Ability!",
                "chat Mining Speed Boost is now available!", "frame timers.png");
        // The ready line names the ability just used, so the cooldown is cleared.
        assertShows(out, " ready$");
    }

    @Test
    void commissionsAndPowdersPanelsListTheTab() throws Exception {
        String out = play("server mc.hypixel.net", "tab Commissions:", "tab  Mithril Miner: 45%", "tab  Goblin Slayer: DONE",
                "tab Powders:", "tab  Mithril: 12,345", "tick", "frame panels.png");
        assertShows(out, "^183 36 Mithril Miner\n\\d+ 36 45%$");
        assertShows(out, "^183 54 Goblin Slayer\n\\d+ 54 DONE$");
        // Powder amounts are shown as read, commas included.
        assertShows(out, "^350 22 Mithril\n\\d+ 22 12,345$");
    }

    @Test
    void statsPanelShowsTheActionBar() throws Exception {
        String out = play("server mc.hypixel.net", "actionbar §c1,234/1,500❤     §a250§a❈ Defense     §b300/400✎ Mana",
                "frame stats.png");
        // Colour codes are stripped and thousands commas dropped before display.
        assertShows(out, "^14 352 Health\n\\d+ 352 1234/1500$");
        assertShows(out, "^14 370 Defense\n\\d+ 370 250$");
        assertShows(out, "^14 388 Mana\n\\d+ 388 300/400$");
    }

    @Test
    void hypixelOnlyDrawsNothingElsewhere() throws Exception {
        String out = play("server play.example.org", "actionbar 100/100❤", "chat +5 Kill Combo", "frame other.png");
        // Off Hypixel nothing at all is printed, even though messages arrived.
        assertEquals("", out);
    }

    @Test
    void dragMovesAPanelWhileChatIsOpen() throws Exception {
        // A press on empty screen space starts no drag, so the release writes no file.
        play("server mc.hypixel.net", "open chat", "frame drag.png", "press 700 500", "release 700 500");
        assertFalse(Files.exists(CONFIG));
        String out = play("server mc.hypixel.net", "open chat", "frame drag.png", "press 50 50", "move 150 250",
                "frame drag.png", "release 150 250");
        // The press at (50, 50) grabbed the timers panel at (4, 4) with an offset of (46, 46). The
        // move to (150, 250) puts it at (104, 204), and its title is drawn 10 right and 8 down
        // from there.
        assertShows(out, "^114 212 SkyBlock Timers$");
        assertShows(out, "Hold LMB to move or resize");
        assertEquals(104, saved().x);
        assertEquals(204, saved().y);
    }

    @Test
    void dragOnTheHandleResizesAPanel() throws Exception {
        // The stats panel is 165 x 90 at (4, 320); its handle is the 8 x 8 square ending at (169, 410)
        play("server mc.hypixel.net", "open chat", "press 165 406", "move 265 456", "release 265 456");
        // Width and height are measured from the fixed corner, 265 - 4 = 261 and 456 - 320 = 136,
        // and the panel itself does not move.
        assertEquals(261, saved().statsBarWidth);
        assertEquals(136, saved().statsBarHeight);
        assertEquals(4, saved().statsBarX);
    }

    private static SkyblockHudTimers timersReading(String... tab) {
        class_310 client = class_310.reset();
        client.networkHandler = new class_634();
        for (String line : tab) {
            // Profiles are named !0, !1 and so on because readTab sorts by name. That keeps the
            // given order for up to ten lines, since !10 sorts before !2.
            client.networkHandler.playerList.add(new class_640(new GameProfile("!" + client.networkHandler.playerList.size()),
                    class_2561.method_43470(line)));
        }
        SkyblockHudTimers timers = new SkyblockHudTimers(new SkyblockHudConfig());
        timers.readTab(client);
        return timers;
    }

    @Test
    void tabSectionsEndAtAnEmptyLineOrTheNextTitle() {
        // Stray follows a blank line and Gemstone sits under Info:, so neither is listed.
        SkyblockHudTimers timers = timersReading("Commissions:", " Mithril Miner: 45%", "", " Stray: 10%",
                "Powders:", " Mithril: 12,345", "Info:", " Gemstone: 5");
        assertEquals(List.of(new SkyblockHudTimers.Commission("Mithril Miner", "45%", false)), timers.getCommissions());
        assertEquals(List.of(new SkyblockHudTimers.PowderEntry("Mithril", "12,345")), timers.getPowders());
        assertTrue(timers.tabHasCommissions() && timers.tabHasPowders());
        // Without a Commissions: heading the flag stays false.
        assertFalse(timersReading("Info:", " Flight Duration: 45s").tabHasCommissions());
    }

    @Test
    void comboCountStaysUntilTheExpiredMessage() {
        SkyblockHudConfig config = new SkyblockHudConfig();
        // A zero duration shows that the count outlives its timer.
        config.comboSeconds = 0;
        SkyblockHudTimers timers = new SkyblockHudTimers(config);
        timers.onMessage(class_2561.method_43470("+11 Kill Combo +3% ✯ Magic Find"), false);
        assertEquals(0, timers.getComboRemainingMs());
        assertEquals(11, timers.getComboCount());
        timers.onMessage(class_2561.method_43470("Your Kill Combo has expired! You reached a 11 Kill Combo"), false);
        assertEquals(0, timers.getComboCount());
    }

    @Test
    void actionBarPartMissingKeepsItsValue() {
        SkyblockHudTimers timers = new SkyblockHudTimers(new SkyblockHudConfig());
        timers.onMessage(class_2561.method_43470("§c1,234/1,500❤     §a250§a❈ Defense     §b300/400✎ Mana"), true);
        // The second bar has no Defense part, so 250 is kept.
        timers.onMessage(class_2561.method_43470("§c1,000/1,500❤     §b280/400✎ Mana"), true);
        assertEquals(1000, timers.getStatHpCurrent());
        assertEquals(250, timers.getStatDef());
        assertEquals(280, timers.getStatManaCurrent());
    }

    // Calls the injected drawSlot head as the game would, for a slot at (8, 8); returns the pixels at (15, 15) and (24, 24)
    private static List<Integer> drawnInSlot(String... lore) throws Exception {
        class_332 ctx = new class_332(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB));
        class_1799 stack = new class_1799().set(class_9334.field_49632,
                new class_9290(Stream.of(lore).map(line -> (class_2561) class_2561.method_43470(line)).toList()));
        // Reflection is needed to reach the private injected method.
        Method drawSlot = HandledScreenMixin.class.getDeclaredMethod("skyblockhud$drawRarity", class_332.class, class_1735.class, CallbackInfo.class);
        drawSlot.setAccessible(true);
        drawSlot.invoke(new HandledScreenMixin(), ctx, new class_1735(stack, 8, 8), new CallbackInfo("method_2385", false));
        return List.of(ctx.image.getRGB(15, 15), ctx.image.getRGB(24, 24));
    }

    @Test
    void rarityInLoreFillsTheSlot() throws Exception {
        // Starting the mod sets SkyblockHudClient.config, which the mixin reads.
        play();
        // Alpha 120 is 0x78, and (24, 24) lies just outside the 16 x 16 fill.
        assertEquals(List.of(0x78FFAA00, 0), drawnInSlot("§7Damage: +100", "§6§lLEGENDARY SWORD"));
        // The last line that names a rarity decides.
        assertEquals(List.of(0x7855FF55, 0), drawnInSlot("§fCOMMON", "§aUNCOMMON BOOTS"));
        assertEquals(List.of(0, 0), drawnInSlot("§7Damage: +100"));
        // This changes the shared config object that the mixin reads.
        SkyblockHudClient.config.showItemRarityBackground = false;
        assertEquals(List.of(0, 0), drawnInSlot("§6§lLEGENDARY SWORD"));
    }
}
