// Stand-in for Minecraft 1.20.1's class_1113 (SoundInstance): what a sound to play is made of.
package net.minecraft;

public interface class_1113 {
    class_2960 method_4775();

    class_3419 method_4774();

    static class_5819 method_43221() {
        return new class_5819(new java.util.Random().nextLong());
    }

    enum class_1114 {
        field_5476
    }
}
