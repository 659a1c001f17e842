// Stand-in for Minecraft 1.20.1's class_6862 (TagKey): a named tag of registry entries.
package net.minecraft;

public record class_6862<T>(String id) {
}
