// Stand-in for Fabric API's PlayerLookup: the players whose clients track an entity or a block position (same world, in range).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PlayerLookup {
    /** Entities are tracked within 128 blocks, block positions within a 10-chunk view distance. */
    private static final double ENTITY_RANGE = 128.0, VIEW_RANGE = 160.0;

    private PlayerLookup() {
    }

    public static Collection<class_3222> tracking(class_1297 entity) {
        return ((class_3218) entity.method_37908()).method_18766(p -> p != entity && p.method_5858(entity) <= ENTITY_RANGE * ENTITY_RANGE);
    }

    public static Collection<class_3222> tracking(class_3218 world, class_2338 pos) {
        return world.method_18766(p -> {
            double dx = p.method_23317() - pos.method_10263() - 0.5, dz = p.method_23321() - pos.method_10260() - 0.5;
            return Math.abs(dx) <= VIEW_RANGE && Math.abs(dz) <= VIEW_RANGE;
        });
    }
}
