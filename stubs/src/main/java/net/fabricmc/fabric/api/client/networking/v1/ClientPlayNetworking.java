// Stand-in for Fabric API's ClientPlayNetworking: the client's channel receivers and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import standin.Session;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new LinkedHashMap<>();
    private static final class_634 HANDLER = new class_634();
    /** Channels of the packets this client sent, in order (host record). */
    public static final java.util.List<class_2960> SENT = new java.util.concurrent.CopyOnWriteArrayList<>();

    private ClientPlayNetworking() {
    }

    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    public static Set<class_2960> registeredChannels() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    public static void send(class_2960 channel, class_2540 buf) {
        SENT.add(channel);
        ServerPlayNetworking.deliver(Session.current().player(), channel, buf);
    }

    /** A packet from the server arrives: the receiver reads it now (as on the network thread). */
    public static void deliver(class_2960 channel, class_2540 buf) {
        PlayChannelHandler handler = RECEIVERS.get(channel);
        if (handler != null) {
            handler.receive(class_310.method_1551(), HANDLER, buf, ClientPlayNetworking::send);
        }
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }
}
