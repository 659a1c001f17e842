// Stand-in for Minecraft 1.20.1's class_630 (ModelPart): transform, children, cuboids drawn as corners.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class class_630 {
    public float field_3657;
    public float field_3656;
    public float field_3655;
    public float field_3654;
    public float field_3675;
    public float field_3674;
    public float field_37938 = 1.0F;
    public float field_37939 = 1.0F;
    public float field_37940 = 1.0F;
    public boolean field_3665 = true;
    private class_5603 defaultTransform = class_5603.field_27701;
    private final List<Cuboid> cuboids;
    private final Map<String, class_630> children;

    public class_630(List<Cuboid> cuboids, Map<String, class_630> children) {
        this.cuboids = List.copyOf(cuboids);
        this.children = children;
    }

    void setDefault(class_5603 transform) {
        defaultTransform = transform;
        method_41923();
    }

    public void method_41923() {
        field_3657 = defaultTransform.pivotX();
        field_3656 = defaultTransform.pivotY();
        field_3655 = defaultTransform.pivotZ();
        field_3654 = defaultTransform.pitch();
        field_3675 = defaultTransform.yaw();
        field_3674 = defaultTransform.roll();
        field_37938 = field_37939 = field_37940 = 1.0F;
    }

    public void method_2851(float x, float y, float z) {
        field_3657 = x;
        field_3656 = y;
        field_3655 = z;
    }

    public void method_17138(class_630 other) {
        field_37938 = other.field_37938;
        field_37939 = other.field_37939;
        field_37940 = other.field_37940;
        field_3654 = other.field_3654;
        field_3675 = other.field_3675;
        field_3674 = other.field_3674;
        field_3657 = other.field_3657;
        field_3656 = other.field_3656;
        field_3655 = other.field_3655;
    }

    public class_630 method_32086(String name) {
        class_630 child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** Applies this part's transform: pivot in pixels (1/16 block), rotation Z-Y-X, then scale. */
    public void method_22703(class_4587 matrices) {
        matrices.method_22904(field_3657 / 16.0F, field_3656 / 16.0F, field_3655 / 16.0F);
        if (field_3654 != 0.0F || field_3675 != 0.0F || field_3674 != 0.0F) {
            matrices.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        }
        if (field_37938 != 1.0F || field_37939 != 1.0F || field_37940 != 1.0F) {
            matrices.method_22905(field_37938, field_37939, field_37940);
        }
    }

    /** Emits the eight corners of every cuboid, then the children, under this part's transform. */
    public void method_22699(class_4587 matrices, class_4588 vertices, int light, int overlay, float red, float green, float blue, float alpha) {
        if (!field_3665 || (cuboids.isEmpty() && children.isEmpty())) {
            return;
        }
        matrices.method_22903();
        method_22703(matrices);
        Matrix4f matrix = matrices.method_23760().method_23761();
        // Each cuboid gives only its eight corners with a color, and light and overlay go unused,
        // whereas the game emits four textured, lit vertices with a normal for each of six faces.
        for (Cuboid cuboid : cuboids) {
            for (int corner = 0; corner < 8; corner++) {
                vertices.method_22918(matrix, ((corner & 1) == 0 ? cuboid.minX : cuboid.maxX) / 16.0F,
                                ((corner & 2) == 0 ? cuboid.minY : cuboid.maxY) / 16.0F, ((corner & 4) == 0 ? cuboid.minZ : cuboid.maxZ) / 16.0F)
                        .method_1336((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255));
                vertices.method_1344();
            }
        }
        for (class_630 child : children.values()) {
            child.method_22699(matrices, vertices, light, overlay, red, green, blue, alpha);
        }
        matrices.method_22909();
    }

    /**
     * Corners here already include the dilation and no faces are built, whereas the game's cuboid
     * keeps undilated bounds and builds its textured faces when it is made.
     */
    public record Cuboid(int u, int v, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, boolean mirror) {
    }
}
