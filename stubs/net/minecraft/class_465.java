// Stand-in for Minecraft 1.21.8's HandledScreen; the stand-in game applies no mixins to it.
package net.minecraft;

public abstract class class_465 extends class_437 {
    protected class_465(class_2561 title) { super(title); }

    protected void method_2385(class_332 ctx, class_1735 slot) {}
}
