// Stand-in for Fabric API's ServerPlayNetworking: server receivers, and sending to a player's client over its connection.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** True when the player's client registered the channel. */
    public static boolean canSend(class_3222 player, class_2960 channel) {
        class_3244 handler = player.networkHandler;
        return handler != null && handler.connected && handler.channels.contains(channel);
    }

    /**
     * Writes the packet onto the connection (recorded); the local player's client receives a copy
     * of the bytes, which runs its receiver on the client thread.
     */
    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        class_3244 handler = player.networkHandler;
        if (handler == null || !handler.connected) {
            return;
        }
        byte[] bytes = buf.bytes();
        handler.sent.add(new class_3244.Sent(channel, bytes));
        if (handler.local && handler.channels.contains(channel)) {
            ClientPlayNetworking.deliver(channel, PacketByteBufs.wrap(bytes));
        }
    }

    /** A packet from the player's client arrives: its receiver runs (unknown channels are dropped). */
    public static void deliver(class_3222 player, class_2960 channel, class_2540 buf) {
        PlayChannelHandler receiver = RECEIVERS.get(channel);
        if (receiver != null && player.networkHandler != null) {
            receiver.receive(player.server, player, player.networkHandler, buf, sender(player));
        }
    }

    public static PacketSender sender(class_3222 player) {
        return (channel, buf) -> send(player, channel, buf);
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
    }
}
