// Stand-in for Minecraft 1.20.1 PacketByteBuf (intermediary class_2540), on a netty buffer; a stand-in.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) { this.buf = buf; }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    public String method_10800(int maxLength) {
        int bytes = method_10816();
        // Length errors throw IllegalArgumentException in this stub, where Minecraft throws
        // netty's DecoderException.
        if (bytes > maxLength * 3) throw new IllegalArgumentException("String too long: " + bytes + " bytes, max " + maxLength * 3);
        if (bytes < 0) throw new IllegalArgumentException("Negative string length");
        String value = buf.toString(buf.readerIndex(), bytes, StandardCharsets.UTF_8);
        buf.skipBytes(bytes);
        if (value.length() > maxLength) throw new IllegalArgumentException("String too long: " + value.length() + ", max " + maxLength);
        return value;
    }

    public class_2540 method_10788(String value, int maxLength) {
        if (value.length() > maxLength) throw new IllegalArgumentException("String too long: " + value.length() + ", max " + maxLength);
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) throw new IllegalArgumentException("String too long in bytes");
        method_10804(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    public boolean readBoolean() { return buf.readBoolean(); }
    public class_2540 writeBoolean(boolean value) { buf.writeBoolean(value); return this; }
    public int readInt() { return buf.readInt(); }
    public class_2540 writeInt(int value) { buf.writeInt(value); return this; }
    public double readDouble() { return buf.readDouble(); }
    public class_2540 writeDouble(double value) { buf.writeDouble(value); return this; }

    /**
     * Unlike netty's ByteBuf.readableBytes, which returns a count, this returns a copy of the
     * unread bytes and leaves the reader index where it was.
     */
    public byte[] readableBytes() {
        byte[] out = new byte[buf.readableBytes()];
        buf.getBytes(buf.readerIndex(), out);
        return out;
    }
}
