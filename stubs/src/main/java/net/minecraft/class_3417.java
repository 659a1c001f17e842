// Stand-in for Minecraft 1.20.1's class_3417 (SoundEvents): the sounds the mod names, kept under their field name.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14703 = new class_3414("field_14703");
    public static final class_3414 field_14588 = new class_3414("field_14588");
    public static final class_3414 field_15152 = new class_3414("field_15152");
    public static final class_3414 field_14706 = new class_3414("field_14706");

    private class_3417() {
    }
}
