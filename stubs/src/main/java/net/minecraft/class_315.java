// Stand-in for Minecraft 1.20.1's class_315 (GameOptions): key bindings, perspective, hud flag, fov.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_315 {
    public final class_304 field_1894 = key("forward", GLFW.GLFW_KEY_W);
    public final class_304 field_1881 = key("back", GLFW.GLFW_KEY_S);
    public final class_304 field_1913 = key("left", GLFW.GLFW_KEY_A);
    public final class_304 field_1849 = key("right", GLFW.GLFW_KEY_D);
    public final class_304 field_1903 = key("jump", GLFW.GLFW_KEY_SPACE);
    public final class_304 field_1832 = key("sneak", GLFW.GLFW_KEY_LEFT_SHIFT);
    public final class_304 field_1822 = key("inventory", GLFW.GLFW_KEY_E);
    public final class_304 field_1831 = key("swapOffhand", GLFW.GLFW_KEY_F);
    public final class_304 field_1869 = key("drop", GLFW.GLFW_KEY_Q);
    /** Mouse buttons are given codes of their own here: attack is left, use is right. */
    public final class_304 field_1886 = key("attack", MOUSE_LEFT);
    public final class_304 field_1904 = key("use", MOUSE_RIGHT);
    public static final int MOUSE_LEFT = -100;
    public static final int MOUSE_RIGHT = -99;
    public boolean field_1842;
    /** Field of view in degrees, as the video settings slider holds it. */
    public int fov = 70;
    private class_5498 perspective = class_5498.field_26664;

    private static class_304 key(String name, int code) {
        return new class_304("key." + name, code, "key.categories.movement");
    }

    public class_5498 method_31044() {
        return perspective;
    }

    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }
}
