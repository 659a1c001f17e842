// Stand-in for Fabric API's PacketByteBufs: new packet buffers backed by netty heap buffers.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import net.minecraft.class_2540;

public final class PacketByteBufs {
    private PacketByteBufs() {
    }

    public static class_2540 create() {
        return new class_2540(Unpooled.buffer());
    }

    public static class_2540 empty() {
        return new class_2540(Unpooled.EMPTY_BUFFER);
    }

    /** A buffer reading the given bytes (how a received packet arrives). */
    public static class_2540 wrap(byte[] bytes) {
        return new class_2540(Unpooled.wrappedBuffer(bytes));
    }
}
