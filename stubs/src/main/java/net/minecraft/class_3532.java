// Stand-in for Minecraft 1.20.1's class_3532 (MathHelper): only the helpers the mod calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    public static int method_15357(double v) {
        return (int) Math.floor(v);
    }

    public static int method_15384(double v) {
        return (int) Math.ceil(v);
    }

    public static int method_15386(float v) {
        return (int) Math.ceil(v);
    }

    public static int method_15340(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static float method_15363(float v, float min, float max) {
        return Math.min(Math.max(v, min), max);
    }

    public static double method_15350(double v, double min, double max) {
        return Math.min(Math.max(v, min), max);
    }

    /** Wraps degrees into [-180, 180). */
    public static float method_15393(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }
}
