// Stand-in for Minecraft 1.20.1's class_757 (GameRenderer): only the field of view of a frame.
package net.minecraft;

public class class_757 {
    private final class_310 client;

    public class_757(class_310 client) {
        this.client = client;
    }

    /** The options' field of view while the game may change it, 70 otherwise. */
    public double method_3196(class_4184 camera, float tickDelta, boolean changingFov) {
        return changingFov ? client.field_1690.fov : 70.0;
    }
}
