// Stand-in for Minecraft 1.20.1's class_124 (Formatting): only the colours the mod names.
package net.minecraft;

public enum class_124 {
    field_1054, field_1065, field_1075, field_1080
}
