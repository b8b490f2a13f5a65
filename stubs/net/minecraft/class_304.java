// Stand-in for Minecraft 1.21.8's KeyBinding.
package net.minecraft;

public class class_304 {
    public final String translationKey;
    public int timesPressed;

    /**
     * The key code and category are ignored in this stub, unlike Minecraft, which stores both.
     */
    public class_304(String translationKey, int code, String category) { this.translationKey = translationKey; }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}
