// Stand-in for Minecraft 1.21.8's DrawContext: draws into a BufferedImage with AWT and records each text it draws.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    public final BufferedImage image;
    /** Each text drawn and not clipped, as "x y text" in window pixels. */
    public final List<String> texts = new ArrayList<>();
    private final Graphics2D g;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private Rectangle scissor;

    public class_332(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 9));
    }

    public Matrix3x2fStack method_51448() { return matrices; }

    public int method_51421() { return image.getWidth(); }

    public int method_51443() { return image.getHeight(); }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        prepare(color).fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        String s = class_327.strip(text.getString());
        Vector2f at = matrices.transformPosition(new Vector2f(x, y));
        if (scissor == null || scissor.contains(at.x, at.y)) texts.add(Math.round(at.x) + " " + Math.round(at.y) + " " + s);
        if (shadow) drawChars(s, x + 1, y + 1, (color & 0xFF000000) | (color >> 2 & 0x3F3F3F));
        drawChars(s, x, y, color);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_51439(font, text, centerX - font.method_1727(text.getString()) / 2, y, color, true);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        Vector2f a = matrices.transformPosition(new Vector2f(x1, y1)), b = matrices.transformPosition(new Vector2f(x2, y2));
        // Only one scissor rectangle is kept, and a new one replaces the last. Minecraft's context
        // instead pushes each area onto a stack.
        scissor = new Rectangle(Math.round(a.x), Math.round(a.y), Math.round(b.x - a.x), Math.round(b.y - a.y));
    }

    /**
     * Clears the scissor outright, where Minecraft pops its scissor stack and restores any outer
     * area.
     */
    public void method_44380() { scissor = null; }

    // Each character at its 6 px cell, as class_327 measures it
    private void drawChars(String s, int x, int y, int color) {
        Graphics2D g = prepare(color);
        for (int i = 0; i < s.length(); i++) g.drawString(s.substring(i, i + 1), x + i * class_327.CHAR_W, y + 8);
    }

    private Graphics2D prepare(int color) {
        g.setTransform(new AffineTransform());
        g.setClip(scissor);
        g.setTransform(new AffineTransform(matrices.m00, matrices.m01, matrices.m10, matrices.m11, matrices.m20, matrices.m21));
        g.setColor(new Color(color, true));
        return g;
    }
}
