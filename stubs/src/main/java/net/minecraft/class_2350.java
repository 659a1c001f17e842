// Stand-in for Minecraft 1.20.1's class_2350 (Direction) and its class_2351 (Axis): only the axis the mod names.
package net.minecraft;

public enum class_2350 {
    ;

    public enum class_2351 {
        field_11048, field_11052, field_11051
    }
}
