// Stand-in for Minecraft 1.20.1's class_3264 (ResourceType): client assets or server data.
package net.minecraft;

public enum class_3264 {
    field_14188, field_14190
}
