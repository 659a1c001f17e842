// Stand-in for Minecraft 1.20.1's class_2248 (Block): a block kind with the properties the mod reads.
package net.minecraft;

import java.util.Set;

/**
 * Block kind whose name, hardness, single shape, fluid and tags are fixed at construction, whereas
 * the game loads tag membership from data.
 */
public class class_2248 {
    final String name;
    final float hardness;
    final class_265 shape;
    final class_3610 fluid;
    final Set<class_6862<class_2248>> tags;
    private final class_2680 defaultState;

    @SafeVarargs
    public class_2248(String name, float hardness, class_265 shape, class_3611 fluid, class_6862<class_2248>... tags) {
        this.name = name;
        this.hardness = hardness;
        this.shape = shape;
        this.fluid = new class_3610(fluid);
        this.tags = Set.of(tags);
        this.defaultState = new class_2680(this);
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    @Override
    public String toString() {
        return name;
    }
}
