// Stand-in for Minecraft 1.20.1's class_1799 (ItemStack): one stack of an item (null item = empty stack).
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null);
    private final class_1792 item;

    public class_1799(class_1792 item) {
        this.item = item;
    }

    public boolean method_7960() {
        return item == null;
    }

    public boolean method_31574(class_1792 other) {
        return item != null && item == other;
    }
}
