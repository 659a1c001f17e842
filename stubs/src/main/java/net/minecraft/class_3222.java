// Stand-in for Minecraft 1.20.1's class_3222 (ServerPlayerEntity): a player on the server with its connection.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer server;
    /** The connection; set when the player joins through the player manager. */
    public class_3244 networkHandler;

    public class_3222(MinecraftServer server, class_3218 world, String name) {
        super(world, name);
        this.server = server;
    }

    public class_3218 method_51469() {
        return (class_3218) world;
    }
}
