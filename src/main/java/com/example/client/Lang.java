package com.example.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class Lang {
    private Lang() {}

    // Russian when the game's language code is a Russian one (ru_ru), else English
    public static String t(String english, String russian) {
        return class_310.method_1551().method_1526().method_4669().startsWith("ru") ? russian : english;
    }
}
