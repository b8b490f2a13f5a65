/*
 * Colours inventory slots by item rarity. The hook is injected at the head of class_465's
 * method_2385, so it runs before the game draws the slot's item and its fill lands underneath. It
 * reads the shared config through the static field on SkyblockHudClient and takes the item's lore
 * component. It then searches the lore lines for a rarity word, starting from the last line, and
 * fills the 16 x 16 slot area with that rarity's colour at the configured alpha.
 */
package com.example.client.mixin;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.example.client.SkyblockHudClient;
import com.example.client.SkyblockHudConfig;
import com.example.client.SkyblockHudTimers;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Item Rarity Colors: fills each slot whose item's lore names a rarity with that rarity's colour,
 * behind the item.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public class HandledScreenMixin {
    // Whole words, so UNCOMMON is not read as COMMON; VERY SPECIAL shares SPECIAL's colour
    private static final Pattern RARITY = Pattern.compile("\\b(COMMON|UNCOMMON|RARE|EPIC|LEGENDARY|MYTHIC|DIVINE|SPECIAL)\\b");

    @Inject(method = "method_2385", at = @At("HEAD"))
    private void skyblockhud$drawRarity(class_332 ctx, class_1735 slot, CallbackInfo ci) {
        SkyblockHudConfig config = SkyblockHudClient.config;
        if (!config.showItemRarityBackground) return;
        class_9290 lore = slot.method_7677().method_58694(class_9334.field_49632);
        if (lore == null) return;
        // The last lore line that names a rarity decides
        List<class_2561> lines = lore.comp_2400();
        // The search runs from the end: lore lines COMMON then UNCOMMON BOOTS give UNCOMMON.
        for (int i = lines.size() - 1; i >= 0; i--) {
            Matcher m = RARITY.matcher(SkyblockHudTimers.strip(lines.get(i).getString()));
            if (m.find()) {
                // The alpha becomes the top byte: 120 combined with LEGENDARY's 0xFFAA00 gives
                // 0x78FFAA00.
                int color = (config.itemRarityAlpha << 24) | rarityColor(m.group(1));
                // The far edges are exclusive: a slot at (8, 8) is coloured from 8 to 23 on each
                // axis, so (24, 24) stays untouched.
                ctx.method_25294(slot.field_7873, slot.field_7872, slot.field_7873 + 16, slot.field_7872 + 16, color);
                return;
            }
        }
    }

    // Minecraft's formatting colours
    private static int rarityColor(String rarity) {
        return switch (rarity) {
            case "COMMON" -> 0xFFFFFF;
            case "UNCOMMON" -> 0x55FF55;
            case "RARE" -> 0x5555FF;
            case "EPIC" -> 0xAA00AA;
            case "LEGENDARY" -> 0xFFAA00;
            case "MYTHIC" -> 0xFF55FF;
            case "DIVINE" -> 0x55FFFF;
            // Only SPECIAL reaches this branch, since the pattern admits no other word.
            default -> 0xFF5555;
        };
    }
}
