// Stand-in for Minecraft 1.20.1's class_4608 (OverlayTexture): the packed "no overlay" coordinate.
package net.minecraft;

public final class class_4608 {
    public static final int field_21444 = 10 << 16;

    private class_4608() {
    }
}
