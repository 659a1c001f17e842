// Stand-in for Minecraft 1.20.1's class_3419 (SoundCategory): the category the mod plays in.
package net.minecraft;

public enum class_3419 {
    field_15248
}
