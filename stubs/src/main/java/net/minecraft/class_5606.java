// Stand-in for Minecraft 1.20.1's class_5606 (ModelPartBuilder): collects the cuboids of one part.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5606 {
    final List<class_630.Cuboid> cuboids = new ArrayList<>();
    private int u;
    private int v;
    private boolean mirror;

    public static class_5606 method_32108() {
        return new class_5606();
    }

    public class_5606 method_32101(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public class_5606 method_32096() {
        mirror = true;
        return this;
    }

    public class_5606 method_32098(float x, float y, float z, float sizeX, float sizeY, float sizeZ, class_5605 dilation) {
        cuboids.add(new class_630.Cuboid(u, v, x - dilation.x(), y - dilation.y(), z - dilation.z(),
                x + sizeX + dilation.x(), y + sizeY + dilation.y(), z + sizeZ + dilation.z(), mirror));
        return this;
    }
}
