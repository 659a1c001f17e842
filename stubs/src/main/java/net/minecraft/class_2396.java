// Stand-in for Minecraft 1.20.1's class_2396 (ParticleType): a named particle kind.
package net.minecraft;

public class class_2396<T extends class_2394> {
    private final String name;

    public class_2396(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
