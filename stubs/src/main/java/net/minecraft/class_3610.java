// Stand-in for Minecraft 1.20.1's class_3610 (FluidState): the fluid a block state holds.
package net.minecraft;

public final class class_3610 {
    private final class_3611 fluid;

    public class_3610(class_3611 fluid) {
        this.fluid = fluid;
    }

    public boolean method_39360(class_3611 other) {
        return fluid == other;
    }
}
