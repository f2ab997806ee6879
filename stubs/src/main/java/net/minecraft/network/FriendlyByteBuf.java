// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;

/** A netty buffer with the host's encodings: VarInts, length-prefixed UTF-8, enums by ordinal, packed positions. */
public class FriendlyByteBuf extends WrappedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf(ByteBuf source) { super(source); }

    public ByteBuf source() { return buf; }

    public static int getVarIntSize(int v) {
        for (int i = 1; i < 5; i++) if ((v & (-1 << i * 7)) == 0) return i;
        return 5;
    }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) { buf.writeByte((v & 0x7F) | 0x80); v >>>= 7; }
        buf.writeByte(v);
        return this;
    }
    public int readVarInt() {
        int v = 0, shift = 0;
        byte b;
        do {
            b = buf.readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return v;
    }
    public FriendlyByteBuf writeVarLong(long v) {
        while ((v & ~0x7FL) != 0) { buf.writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; }
        buf.writeByte((int) v);
        return this;
    }
    public long readVarLong() {
        long v = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            v |= (long) (b & 0x7F) << shift;
            shift += 7;
            if (shift > 70) throw new RuntimeException("VarLong too big");
        } while ((b & 0x80) != 0);
        return v;
    }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, MAX_STRING_LENGTH); }
    /**
     * Only the character count is checked here; the game also rejects a string whose UTF-8
     * encoding is longer than three bytes per allowed character.
     */
    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }
    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }
    public String readUtf(int maxLength) {
        int n = readVarInt();
        if (n > maxLength * 3 || n < 0) throw new IllegalStateException("String too long: " + n + " bytes");
        byte[] bytes = new byte[n];
        buf.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("String too long: " + s.length() + " > " + maxLength);
        return s;
    }

    public FriendlyByteBuf writeEnum(Enum<?> e) { return writeVarInt(e.ordinal()); }
    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }

    public FriendlyByteBuf writeBlockPos(BlockPos p) { buf.writeLong(p.asLong()); return this; }
    public BlockPos readBlockPos() { return BlockPos.of(buf.readLong()); }

    public FriendlyByteBuf writeVarIntArray(int[] a) {
        writeVarInt(a.length);
        for (int v : a) writeVarInt(v);
        return this;
    }
    public int[] readVarIntArray() { return readVarIntArray(buf.readableBytes()); }
    public int[] readVarIntArray(int max) {
        int n = readVarInt();
        if (n > max || n < 0) throw new IllegalStateException("VarIntArray with size " + n + " is bigger than allowed " + max);
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = readVarInt();
        return a;
    }
    public FriendlyByteBuf writeLongArray(long[] a) {
        writeVarInt(a.length);
        for (long v : a) buf.writeLong(v);
        return this;
    }
    public long[] readLongArray() { return readLongArray(null, buf.readableBytes() / 8); }
    public long[] readLongArray(long[] into) { return readLongArray(into, buf.readableBytes() / 8); }
    public long[] readLongArray(long[] into, int max) {
        int n = readVarInt();
        if (n > max || n < 0) throw new IllegalStateException("LongArray with size " + n + " is bigger than allowed " + max);
        long[] a = into != null && into.length == n ? into : new long[n];
        for (int i = 0; i < n; i++) a[i] = buf.readLong();
        return a;
    }
    public FriendlyByteBuf writeByteArray(byte[] a) {
        writeVarInt(a.length);
        buf.writeBytes(a);
        return this;
    }
    public byte[] readByteArray() { return readByteArray(buf.readableBytes()); }
    public byte[] readByteArray(int max) {
        int n = readVarInt();
        if (n > max || n < 0) throw new IllegalStateException("ByteArray with size " + n + " is bigger than allowed " + max);
        byte[] a = new byte[n];
        buf.readBytes(a);
        return a;
    }

    public FriendlyByteBuf writeUUID(UUID id) { buf.writeLong(id.getMostSignificantBits()); buf.writeLong(id.getLeastSignificantBits()); return this; }
    public UUID readUUID() { return new UUID(buf.readLong(), buf.readLong()); }
    public FriendlyByteBuf writeIdentifier(Identifier id) { return writeUtf(id.toString()); }
    public Identifier readIdentifier() { return Identifier.parse(readUtf()); }

    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        if (tag == null) { buf.writeByte(0); return this; }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Writes the root type, an empty name and the compound, as a file does; the game's
            // network form leaves out the root name, so these bytes don't match its packets.
            NbtIo.write(tag, new DataOutputStream(bos));
            buf.writeBytes(bos.toByteArray());
        } catch (IOException e) { throw new RuntimeException(e); }
        return this;
    }
    public CompoundTag readNbt() {
        int start = buf.readerIndex();
        if (buf.readByte() == 0) return null;
        buf.readerIndex(start);
        try {
            io.netty.buffer.ByteBufInputStream in = new io.netty.buffer.ByteBufInputStream(buf);
            // Reads with no size budget here, unlike the game, which caps network NBT through an
            // NbtAccounter.
            return NbtIo.read(new DataInputStream(in));
        } catch (IOException e) { throw new RuntimeException(e); }
    }

    public <T> void writeCollection(Collection<T> c, BiConsumer<? super FriendlyByteBuf, T> w) {
        writeVarInt(c.size());
        for (T t : c) w.accept(this, t);
    }
    public <T> List<T> readList(Function<? super FriendlyByteBuf, T> r) {
        int n = readVarInt();
        List<T> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) list.add(r.apply(this));
        return list;
    }
    public <T> void writeOptional(Optional<T> o, BiConsumer<? super FriendlyByteBuf, T> w) {
        buf.writeBoolean(o.isPresent());
        o.ifPresent(t -> w.accept(this, t));
    }
    public <T> Optional<T> readOptional(Function<? super FriendlyByteBuf, T> r) {
        return buf.readBoolean() ? Optional.of(r.apply(this)) : Optional.empty();
    }
    public <T> void writeNullable(T t, BiConsumer<? super FriendlyByteBuf, T> w) { writeOptional(Optional.ofNullable(t), w); }
    public <T> T readNullable(Function<? super FriendlyByteBuf, T> r) { return readOptional(r).orElse(null); }

    // The plain writers return this buffer so calls chain.
    @Override public FriendlyByteBuf writeBoolean(boolean v) { buf.writeBoolean(v); return this; }
    @Override public FriendlyByteBuf writeByte(int v) { buf.writeByte(v); return this; }
    @Override public FriendlyByteBuf writeShort(int v) { buf.writeShort(v); return this; }
    @Override public FriendlyByteBuf writeInt(int v) { buf.writeInt(v); return this; }
    @Override public FriendlyByteBuf writeLong(long v) { buf.writeLong(v); return this; }
    @Override public FriendlyByteBuf writeFloat(float v) { buf.writeFloat(v); return this; }
    @Override public FriendlyByteBuf writeDouble(double v) { buf.writeDouble(v); return this; }
    @Override public FriendlyByteBuf writeBytes(byte[] src) { buf.writeBytes(src); return this; }
    @Override public FriendlyByteBuf writeBytes(ByteBuf src) { buf.writeBytes(src); return this; }
    @Override public FriendlyByteBuf readBytes(byte[] dst) { buf.readBytes(dst); return this; }
}
