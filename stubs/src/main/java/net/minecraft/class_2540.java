// Stand-in for Minecraft 1.20.1's class_2540 (PacketByteBuf): a netty ByteBuf with Minecraft's VarInt and string codings.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import java.nio.charset.StandardCharsets;

/**
 * Wraps a netty buffer instead of extending it, so only the listed reads and writes exist.
 */
public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    /** The readable bytes, as they would travel on the wire. */
    public byte[] bytes() {
        return ByteBufUtil.getBytes(buf);
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    /**
     * No length cap here, whereas the game throws when a string exceeds 32767 characters.
     */
    public class_2540 method_10814(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    /**
     * Checks only against the readable bytes; the game also enforces the 32767-character cap and
     * throws its decoder exception.
     */
    public String method_19772() {
        int length = method_10816();
        if (length < 0 || length > buf.readableBytes()) {
            throw new IllegalStateException("String length " + length + " beyond the readable bytes");
        }
        String s = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
        buf.skipBytes(length);
        return s;
    }

    public ByteBuf writeBoolean(boolean v) {
        return buf.writeBoolean(v);
    }

    public ByteBuf writeFloat(float v) {
        return buf.writeFloat(v);
    }

    public ByteBuf writeDouble(double v) {
        return buf.writeDouble(v);
    }

    public boolean readBoolean() {
        return buf.readBoolean();
    }

    public float readFloat() {
        return buf.readFloat();
    }

    public double readDouble() {
        return buf.readDouble();
    }
}
