// Stand-in for Minecraft 1.20.1's class_1109 (PositionedSoundInstance): a sound at a place.
package net.minecraft;

public record class_1109(class_2960 id, class_3419 category, float volume, float pitch, class_5819 random, boolean repeat,
                         int repeatDelay, class_1113.class_1114 attenuation, double x, double y, double z, boolean relative) implements class_1113 {
    @Override
    public class_2960 method_4775() {
        return id;
    }

    @Override
    public class_3419 method_4774() {
        return category;
    }

    @Override
    public boolean equals(Object other) {
        return this == other;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
