// Stand-in for Minecraft 1.20.1's class_3611 (Fluid): a named fluid kind.
package net.minecraft;

public final class class_3611 {
    private final String name;

    public class_3611(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
