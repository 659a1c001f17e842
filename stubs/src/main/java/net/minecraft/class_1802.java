// Stand-in for Minecraft 1.20.1's class_1802 (Items): the item the mod names.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8255 = new class_1792("shield");

    private class_1802() {
    }
}
