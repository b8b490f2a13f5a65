// Stand-in for Minecraft 1.21.8's Slot.
package net.minecraft;

public class class_1735 {
    public final int field_7873, field_7872;
    private final class_1799 stack;

    /**
     * The stack is held directly here, unlike Minecraft's slot, which reads its stack from an
     * inventory index.
     */
    public class_1735(class_1799 stack, int x, int y) {
        this.stack = stack;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    public class_1799 method_7677() { return stack; }
}
