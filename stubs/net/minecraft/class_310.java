// Stand-in for Minecraft 1.21.8's MinecraftClient.
package net.minecraft;

public class class_310 {
    private static class_310 instance = new class_310();

    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public int width = 960, height = 540;
    public class_642 serverEntry;
    public class_634 networkHandler;
    public final class_1076 languageManager = new class_1076();

    public static class_310 method_1551() { return instance; }

    /** Stand-in only: a new start of the stand-in game gets a new client. */
    public static class_310 reset() { return instance = new class_310(); }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.init(this, width, height);
    }

    public class_642 method_1558() { return serverEntry; }

    public class_634 method_1562() { return networkHandler; }

    public class_1076 method_1526() { return languageManager; }
}
