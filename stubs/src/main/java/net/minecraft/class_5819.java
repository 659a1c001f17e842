// Stand-in for Minecraft 1.20.1's class_5819 (Random): a seeded random source.
package net.minecraft;

public class class_5819 {
    private final java.util.Random random;

    public class_5819(long seed) {
        this.random = new java.util.Random(seed);
    }

    public static class_5819 method_43047() {
        return new class_5819(new java.util.Random().nextLong());
    }

    public long method_43055() {
        return random.nextLong();
    }
}
