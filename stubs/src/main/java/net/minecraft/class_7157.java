// Stand-in for Minecraft 1.20.1's class_7157 (CommandRegistryAccess): handed to command callbacks, holds nothing here.
package net.minecraft;

public final class class_7157 {
}
