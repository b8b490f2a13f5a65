// Stand-in for Minecraft 1.21.8's client start. It does the host's part: calls the client entrypoint named by
// fabric.mod.json as Fabric Loader would, then plays a script of game events, one a line (README.md lists them).
package net.minecraft.client.main;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_9779;

public class Main {
    private static final class_9779 TICK_COUNTER = new class_9779() {};
    private static int mouseX, mouseY;

    public static void main(String[] args) throws Exception {
        play(Files.readAllLines(Path.of(args[0])), System.out);
    }

    /** Starts the mod in a new client, plays the script and returns the client. */
    public static class_310 play(List<String> script, PrintStream out) throws Exception {
        class_310 client = start();
        for (String line : script) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] words = line.split(" ", 2);
            String arg = words.length > 1 ? words[1] : "";
            String[] n = arg.split(" ");
            switch (words[0]) {
                case "window" -> { client.width = Integer.parseInt(n[0]); client.height = Integer.parseInt(n[1]); }
                case "server" -> { client.serverEntry = new class_642(arg); client.networkHandler = new class_634(); }
                case "lang" -> client.languageManager.code = arg;
                // Profile names keep the tab in the order the entries were added
                case "tab" -> client.networkHandler.playerList.add(new class_640(
                        new GameProfile(String.format("!%04d", client.networkHandler.playerList.size())), class_2561.method_43470(arg)));
                case "tabclear" -> client.networkHandler.playerList.clear();
                case "chat", "actionbar" -> ClientReceiveMessageEvents.GAME.invoker()
                        .onReceiveGameMessage(class_2561.method_43470(arg), words[0].equals("actionbar"));
                case "tick" -> tick(client, arg.isEmpty() ? 1 : Integer.parseInt(arg));
                case "wait" -> Thread.sleep(Long.parseLong(arg));
                case "key" -> {
                    // Bumps the press count directly and runs one tick, where the game counts
                    // presses from key input and ticks on its own clock.
                    KeyBindingHelper.BINDINGS.stream().filter(k -> k.translationKey.equals(arg)).findFirst().orElseThrow().timesPressed++;
                    tick(client, 1);
                }
                case "open" -> client.method_1507(new class_408(""));
                // Closes the screen at once, where Minecraft's Escape key goes through keyPressed
                // and closes only if the screen allows it.
                case "esc" -> client.field_1755.method_25419();
                case "press" -> press(client, Integer.parseInt(n[0]), Integer.parseInt(n[1]));
                case "move" -> {
                    int x = Integer.parseInt(n[0]), y = Integer.parseInt(n[1]);
                    if (client.field_1755 != null) client.field_1755.method_25403(x, y, 0, x - mouseX, y - mouseY);
                    mouseX = x;
                    mouseY = y;
                }
                case "release" -> release(client, Integer.parseInt(n[0]), Integer.parseInt(n[1]));
                case "click" -> {
                    press(client, Integer.parseInt(n[0]), Integer.parseInt(n[1]));
                    release(client, mouseX, mouseY);
                }
                // Calls the screen directly, so Fabric's scroll events never fire, and the amount
                // is passed as vertical only.
                case "scroll" -> client.field_1755.method_25401(Integer.parseInt(n[0]), Integer.parseInt(n[1]), 0, Double.parseDouble(n[2]));
                case "frame" -> frame(client, arg, out);
                default -> throw new IllegalArgumentException("unknown script line: " + line);
            }
        }
        return client;
    }

    // Fabric Loader's part: a new client, no listeners of an earlier start, then the client entrypoints
    private static class_310 start() throws Exception {
        HudRenderCallback.EVENT.clear();
        ClientTickEvents.END_CLIENT_TICK.clear();
        ClientReceiveMessageEvents.GAME.clear();
        ScreenEvents.AFTER_INIT.clear();
        KeyBindingHelper.BINDINGS.clear();
        mouseX = mouseY = 0;
        class_310 client = class_310.reset();
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement entry : JsonParser.parseReader(reader).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entry.getAsString()).getConstructor().newInstance()).onInitializeClient();
            }
        }
        return client;
    }

    private static void tick(class_310 client, int count) {
        // Only the end-of-tick listeners run, where Fabric also fires the start-of-tick event and
        // the game does its own tick work between them.
        for (int i = 0; i < count; i++) ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    private static void press(class_310 client, int x, int y) {
        mouseX = x;
        mouseY = y;
        class_437 screen = client.field_1755;
        if (screen != null && ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, x, y, 0)) {
            screen.method_25402(x, y, 0);
        }
    }

    private static void release(class_310 client, int x, int y) {
        mouseX = x;
        mouseY = y;
        class_437 screen = client.field_1755;
        if (screen == null) return;
        screen.method_25406(x, y, 0);
        ScreenMouseEvents.afterMouseRelease(screen).invoker().afterMouseRelease(screen, x, y, 0);
    }

    // 20 frames 50 ms apart, the HUD first and the open screen over it; the last one is written and its texts printed
    private static void frame(class_310 client, String file, PrintStream out) throws Exception {
        class_332 ctx = null;
        for (int i = 0; i < 20; i++) {
            if (i > 0) Thread.sleep(50);
            ctx = new class_332(new BufferedImage(client.width, client.height, BufferedImage.TYPE_INT_ARGB));
            // A flat fill takes the place of the world the game would draw under the HUD.
            ctx.method_25294(0, 0, client.width, client.height, 0xFF5F7F4F);
            HudRenderCallback.EVENT.invoker().onHudRender(ctx, TICK_COUNTER);
            class_437 screen = client.field_1755;
            if (screen != null) {
                screen.method_25394(ctx, mouseX, mouseY, 1f);
                ScreenEvents.afterRender(screen).invoker().afterRender(screen, ctx, mouseX, mouseY, 1f);
            }
        }
        ImageIO.write(ctx.image, "png", new File(file));
        ctx.texts.forEach(out::println);
    }
}
