// Stand-in for Minecraft 1.20.1's class_1921 (RenderLayer): a named layer with an optional texture.
package net.minecraft;

public record class_1921(String name, class_2960 texture) {
    public static class_1921 method_23576(class_2960 texture) {
        return new class_1921("entity", texture);
    }

    public static class_1921 method_23594() {
        return new class_1921("lines", null);
    }
}
