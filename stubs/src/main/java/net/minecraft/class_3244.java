// Stand-in for Minecraft 1.20.1's class_3244 (ServerPlayNetworkHandler): one player's connection, its client's channels and what was sent on it.
package net.minecraft;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3244 {
    public final class_3222 field_14140;
    /** Channels the client said it can receive. */
    public final Set<class_2960> channels;
    /** Every packet sent to this client, with its bytes as written. */
    public final List<Sent> sent = new CopyOnWriteArrayList<>();
    /** The connection of the client in this JVM, which receives what is sent. */
    public final boolean local;
    public boolean connected = true;

    public class_3244(class_3222 player, Set<class_2960> channels, boolean local) {
        this.field_14140 = player;
        this.channels = Set.copyOf(channels);
        this.local = local;
    }

    public record Sent(class_2960 id, byte[] bytes) {
    }
}
