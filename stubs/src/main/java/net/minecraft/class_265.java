// Stand-in for Minecraft 1.20.1's class_265 (VoxelShape): one box in block-local coordinates, or empty.
package net.minecraft;

public final class class_265 {
    public static final class_265 EMPTY = new class_265(0, 0, 0, 0, 0, 0);
    public static final class_265 FULL = new class_265(0, 0, 0, 1, 1, 1);
    private final double[] min, max;

    public class_265(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        min = new double[]{minX, minY, minZ};
        max = new double[]{maxX, maxY, maxZ};
    }

    public boolean method_1110() {
        return max[0] <= min[0] || max[1] <= min[1] || max[2] <= min[2];
    }

    public double method_1105(class_2350.class_2351 axis) {
        return max[axis.ordinal()];
    }

    // The shape placed at a block position, as a world box (host use).
    public class_238 at(int x, int y, int z) {
        return new class_238(x + min[0], y + min[1], z + min[2], x + max[0], y + max[1], z + max[2]);
    }
}
