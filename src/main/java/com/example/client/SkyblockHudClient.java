/*
 * Wires the mod together at client start: it loads the settings once and hands that one object to
 * the timers, the renderer, the drag controller and the settings screen, so an edit made in one
 * place is seen by the others without a reload. The game then drives everything through callbacks.
 * HUD drawing goes to the renderer, and chat and action-bar messages go to the timers. At the end
 * of every tick the tab list is read, and only then is the settings key checked.
 */
package com.example.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_304;

@Environment(EnvType.CLIENT)
public class SkyblockHudClient implements ClientModInitializer {
    // GLFW_KEY_H, a key vanilla leaves free
    private static final int SETTINGS_KEY = 72;

    // The loaded settings, for the mixins
    public static SkyblockHudConfig config;

    @Override
    public void onInitializeClient() {
        config = SkyblockHudConfig.load();
        SkyblockHudTimers timers = new SkyblockHudTimers(config);
        SkyblockHudRenderer renderer = new SkyblockHudRenderer(config, timers);
        new SkyblockHudDragController(config, renderer).register();
        class_304 settingsKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.skyblockhud.settings", SETTINGS_KEY, "key.categories.skyblockhud"));

        HudRenderCallback.EVENT.register(renderer::render);
        ClientReceiveMessageEvents.GAME.register(timers::onMessage);
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            timers.readTab(client);
            if (settingsKey.method_1436()) {
                client.method_1507(new SkyblockHudSettingsScreen(client.field_1755, config));
            }
        });
    }
}
