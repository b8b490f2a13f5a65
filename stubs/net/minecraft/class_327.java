// Stand-in for Minecraft 1.21.8's TextRenderer: 6 px a character, § formatting codes left out.
package net.minecraft;

public class class_327 {
    public static final int CHAR_W = 6;

    public static String strip(String text) { return text.replaceAll("§.", ""); }

    public int method_1727(String text) { return strip(text).length() * CHAR_W; }
}
