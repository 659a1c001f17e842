// Stand-in for Minecraft 1.20.1's class_2168 (ServerCommandSource): who runs a command; feedback goes to the player's chat (console: stdout).
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public class_3222 method_44023() {
        return player;
    }

    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        class_2561 text = message.get();
        if (player != null) {
            player.method_7353(text, false);
        } else {
            System.out.println("[Server] " + text.getString());
        }
    }
}
