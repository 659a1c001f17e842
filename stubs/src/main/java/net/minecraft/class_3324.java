// Stand-in for Minecraft 1.20.1's class_3324 (PlayerManager): the players on the server; joins and leaves fire Fabric's events.
package net.minecraft;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public class_3222 method_14602(UUID uuid) {
        return players.stream().filter(p -> p.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    /** A player joins through a connection whose client registered the given channels (local: this JVM's client). */
    public class_3244 connect(class_3222 player, Set<class_2960> channels, boolean local) {
        class_3244 handler = new class_3244(player, channels, local);
        player.networkHandler = handler;
        players.add(player);
        player.method_51469().method_8649(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, ServerPlayNetworking.sender(player), server);
        return handler;
    }

    /** The player leaves: the event fires, then it leaves the list and the world. */
    public void disconnect(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.networkHandler, server);
        player.networkHandler.connected = false;
        players.remove(player);
        player.discard();
    }
}
