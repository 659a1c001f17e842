// Stand-in for Minecraft 1.20.1's class_3612 (Fluids): the fluid kinds the mod names.
package net.minecraft;

public final class class_3612 {
    public static final class_3611 field_15906 = new class_3611("empty");
    public static final class_3611 field_15910 = new class_3611("water");
    public static final class_3611 field_15909 = new class_3611("flowing_water");
    public static final class_3611 field_15907 = new class_3611("lava");
    public static final class_3611 field_15908 = new class_3611("flowing_lava");

    private class_3612() {
    }
}
