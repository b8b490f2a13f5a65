/*
 * Holds every HUD setting as public fields that Gson writes to and reads from a JSON file in
 * Fabric's config directory, so each field's name is its key in the file. Loading never fails: it
 * falls back to a fresh object with the defaults below. Keys missing from the file also keep these
 * defaults, because Gson builds the object through its no-argument constructor. One instance is
 * shared and edited in place, for example by the drag controller, which calls save after each
 * drag.
 */
package com.example.client;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * The HUD's settings, kept in skyblockhud.json in the config dir. A height of 0 means automatic.
 */
@Environment(EnvType.CLIENT)
public class SkyblockHudConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public boolean enabled = true;
    public boolean hypixelOnly = true;
    public boolean hideInactiveTimers = false;
    public boolean showTitle = true;
    public boolean showCommissions = true;
    public boolean showPowders = true;
    public boolean showStatsBar = true;
    public boolean miningZoneOnly = false;
    public boolean showItemRarityBackground = true;
    public boolean smoothAnimations = true;

    /**
     * Used as the top byte of an ARGB colour: itemRarityAlpha 120 becomes 0x78.
     */
    public int backgroundAlpha = 136;
    public int itemRarityAlpha = 120;

    public int comboSeconds = 10;
    public int minerDurationSeconds = 15;
    public int minerCooldownSeconds = 120;

    public float hudScale = 1.0f;

    /**
     * Positions are screen coordinates that hudScale leaves alone, while widths and heights are
     * multiplied by hudScale where the drag controller hit-tests them.
     */
    public int x = 4, y = 4, timersWidth = SkyblockHudRenderer.WIDTH, timersHeight = 0;
    public int commX = 173, commY = 4, commissionsWidth = SkyblockHudRenderer.WIDTH, commissionsHeight = 0;
    public int powderX = 342, powderY = 4, powdersWidth = SkyblockHudRenderer.POWDER_WIDTH, powdersHeight = 0;
    public int statsBarX = 4, statsBarY = 320, statsBarWidth = SkyblockHudRenderer.WIDTH, statsBarHeight = 0;

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("skyblockhud.json");
    }

    // A missing, unreadable or broken file gives the defaults
    public static SkyblockHudConfig load() {
        try (Reader reader = Files.newBufferedReader(file())) {
            // Gson returns null for an empty file, which the check below turns into the defaults.
            SkyblockHudConfig config = GSON.fromJson(reader, SkyblockHudConfig.class);
            if (config != null) return config;
        } catch (IOException | JsonParseException ignored) {}
        return new SkyblockHudConfig();
    }

    public void save() {
        try {
            // Creating the directory first lets the very first save succeed on a fresh install.
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(this));
        } catch (IOException e) {
            System.err.println("[skyblockhud] could not save " + file() + ": " + e);
        }
    }
}
