// Stand-in for Minecraft 1.20.1's class_2680 (BlockState): air, collision shape, hardness, tags and fluid of a block.
package net.minecraft;

/**
 * One fixed state per block kind; the collision shape ignores the world and position that the
 * game's shape lookup can use.
 */
public final class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    public boolean method_26164(class_6862<class_2248> tag) {
        return block.tags.contains(tag);
    }

    public class_3610 method_26227() {
        return block.fluid;
    }

    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return block.shape;
    }

    public float method_26214(class_1922 world, class_2338 pos) {
        return block.hardness;
    }

    @Override
    public String toString() {
        return block.name;
    }
}
