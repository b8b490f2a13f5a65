// Stand-in for Minecraft 1.21.8's PlayerListEntry: a tab-list entry.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    private final class_2561 displayName;

    /**
     * Takes the display name at construction, unlike Minecraft's entry, which starts with none and
     * gets one only from server updates.
     */
    public class_640(GameProfile profile, class_2561 displayName) {
        this.profile = profile;
        this.displayName = displayName;
    }

    public class_2561 method_2971() { return displayName; }

    public GameProfile method_2966() { return profile; }
}
