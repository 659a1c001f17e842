// Stand-in for Minecraft 1.20.1's class_1792 (Item): a named item kind (type of class_1802's fields).
package net.minecraft;

public record class_1792(String name) {
}
