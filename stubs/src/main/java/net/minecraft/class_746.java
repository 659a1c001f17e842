// Stand-in for Minecraft 1.20.1's class_746 (ClientPlayerEntity): the local player on the client, with its key input.
package net.minecraft;

public class class_746 extends class_1657 {
    public final class_743 field_3913;

    public class_746(class_1937 world, String name, class_315 options) {
        super(world, name);
        this.field_3913 = new class_743(options);
    }
}
