// Stand-in for Minecraft 1.20.1's net.minecraft.network.FriendlyByteBuf: a growable byte buffer with separate write and
// read positions (big-endian ints and shorts; strings as VarInt length + UTF-8).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf() {
    }

    private void put(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
    }

    private int get() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("readerIndex " + readerIndex + " past writerIndex " + writerIndex);
        return data[readerIndex++] & 0xFF;
    }

    public FriendlyByteBuf writeInt(int value) {
        put(value >>> 24);
        put(value >>> 16);
        put(value >>> 8);
        put(value);
        return this;
    }

    public FriendlyByteBuf writeShort(int value) {
        put(value >>> 8);
        put(value);
        return this;
    }

    public int readInt() {
        return get() << 24 | get() << 16 | get() << 8 | get();
    }

    public short readShort() {
        return (short) (get() << 8 | get());
    }

    /** writeBlockPos */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        // Writes three ints (12 bytes), whereas the game packs the position into one long (8
        // bytes).
        return writeInt(pos.m_123341_()).writeInt(pos.m_123342_()).writeInt(pos.m_123343_());
    }

    /** readBlockPos */
    public BlockPos m_130135_() {
        return new BlockPos(readInt(), readInt(), readInt());
    }

    /** writeUtf */
    public FriendlyByteBuf m_130070_(String s) {
        // No length limit is checked here, whereas the game rejects strings longer than 32767
        // characters.
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        int n = bytes.length;
        while ((n & ~0x7F) != 0) {
            put((n & 0x7F) | 0x80);
            n >>>= 7;
        }
        put(n);
        for (byte b : bytes) put(b);
        return this;
    }

    /** readUtf */
    public String m_130277_() {
        int n = 0;
        int shift = 0;
        int b;
        do {
            b = get();
            n |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) bytes[i] = (byte) get();
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
