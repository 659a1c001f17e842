/*
 * Sorts living entities by type into finisher capabilities using three fixed type sets. Any
 * class_1657 instance may always trigger a finisher and use the humanoid stagger, but it is left
 * out of the simple-finisher checks. canTriggerFinisher accepts a type found in any of the three
 * sets, while the other checks each consult one set. canUseSimpleSoloFinisher also excludes
 * field_6069 from the simple set.
 */
package com.example.finishers.finisher;

import java.util.Set;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

public final class FinisherTargets {
    private static final Set<class_1299<?>> HUMANOID_STAGGER_TARGETS = Set.of(
            class_1299.field_6123,
            class_1299.field_6091,
            class_1299.field_6090,
            class_1299.field_6095,
            class_1299.field_6071,
            class_1299.field_6065,
            class_1299.field_22281,
            class_1299.field_25751,
            class_1299.field_6105,
            class_1299.field_6137,
            class_1299.field_6098,
            class_1299.field_6059,
            class_1299.field_6117,
            class_1299.field_6077,
            class_1299.field_17713,
            class_1299.field_6145,
            class_1299.field_6076,
            class_1299.field_6051,
            class_1299.field_6054,
            class_1299.field_6050
    );

    /**
     * Only canTriggerFinisher reads this set.
     */
    private static final Set<class_1299<?>> FINISHER_ONLY_TARGETS = Set.of(
            class_1299.field_6099,
            class_1299.field_6046,
            class_1299.field_6102,
            class_1299.field_6069
    );

    private static final Set<class_1299<?>> SIMPLE_FINISHER_TARGETS = Set.of(
            class_1299.field_6099,
            class_1299.field_6084,
            class_1299.field_6046,
            class_1299.field_6128,
            class_1299.field_6102,
            class_1299.field_6125,
            class_1299.field_6069,
            class_1299.field_6079
    );

    private FinisherTargets() {
    }

    /**
     * Returns false for an entity that is not a class_1657 and whose type is in none of the three
     * sets.
     */
    public static boolean canTriggerFinisher(class_1309 entity) {
        if (entity instanceof class_1657) {
            return true;
        }

        class_1299<?> type = entity.method_5864();
        return HUMANOID_STAGGER_TARGETS.contains(type) || FINISHER_ONLY_TARGETS.contains(type) || SIMPLE_FINISHER_TARGETS.contains(type);
    }

    public static boolean canUseHumanoidStagger(class_1309 entity) {
        if (entity instanceof class_1657) {
            return true;
        }

        return HUMANOID_STAGGER_TARGETS.contains(entity.method_5864());
    }

    public static boolean isSimpleFinisherTarget(class_1309 entity) {
        // The class_1657 check comes first, so such entities are rejected here even though
        // canTriggerFinisher accepts them.
        return !(entity instanceof class_1657) && SIMPLE_FINISHER_TARGETS.contains(entity.method_5864());
    }

    public static boolean canUseSimpleSoloFinisher(class_1309 entity) {
        // field_6069 is in the simple set, so for that type this returns false while
        // isSimpleFinisherTarget returns true.
        return isSimpleFinisherTarget(entity) && entity.method_5864() != class_1299.field_6069;
    }
}
