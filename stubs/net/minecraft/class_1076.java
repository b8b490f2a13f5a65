// Stand-in for Minecraft 1.21.8's LanguageManager.
package net.minecraft;

public class class_1076 {
    public String code = "en_us";

    public String method_4669() { return code; }
}
