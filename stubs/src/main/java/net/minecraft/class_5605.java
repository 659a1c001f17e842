// Stand-in for Minecraft 1.20.1's class_5605 (Dilation): how far a cuboid grows on each axis.
package net.minecraft;

public record class_5605(float x, float y, float z) {
    public static final class_5605 field_27715 = new class_5605(0, 0, 0);
}
