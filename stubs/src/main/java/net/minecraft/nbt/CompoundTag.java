// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/** A string-keyed map of tags. */
public final class CompoundTag implements Tag {
    /**
     * Any tag that is not a compound decodes to a new empty compound here, where Minecraft's codec
     * reports an error.
     */
    public static final Codec<CompoundTag> CODEC = Codec.of(c -> c,
            t -> t instanceof CompoundTag c ? c : new CompoundTag());

    private final Map<String, Tag> tags;

    /**
     * Entries keep insertion order here, which Minecraft's compound does not promise.
     */
    public CompoundTag() { this.tags = new LinkedHashMap<>(); }
    private CompoundTag(Map<String, Tag> m) { this.tags = m; }

    public byte getId() { return TAG_COMPOUND; }
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }
    public CompoundTag copy() {
        Map<String, Tag> m = new LinkedHashMap<>();
        tags.forEach((k, v) -> m.put(k, v.copy()));
        return new CompoundTag(m);
    }
    @Override public Optional<CompoundTag> asCompound() { return Optional.of(this); }

    public Set<String> keySet() { return tags.keySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public Tag get(String key) { return tags.get(key); }
    public Tag remove(String key) { return tags.remove(key); }
    public Map<String, Tag> entrySet() { return tags; }

    public Tag put(String key, Tag value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }
    public void putByte(String k, byte v) { tags.put(k, ByteTag.valueOf(v)); }
    public void putShort(String k, short v) { tags.put(k, ShortTag.valueOf(v)); }
    public void putInt(String k, int v) { tags.put(k, IntTag.valueOf(v)); }
    public void putLong(String k, long v) { tags.put(k, LongTag.valueOf(v)); }
    public void putFloat(String k, float v) { tags.put(k, FloatTag.valueOf(v)); }
    public void putDouble(String k, double v) { tags.put(k, DoubleTag.valueOf(v)); }
    public void putBoolean(String k, boolean v) { tags.put(k, ByteTag.valueOf(v)); }
    public void putString(String k, String v) { tags.put(k, StringTag.valueOf(v)); }
    public void putByteArray(String k, byte[] v) { tags.put(k, new ByteArrayTag(v)); }
    public void putIntArray(String k, int[] v) { tags.put(k, new IntArrayTag(v)); }
    public void putLongArray(String k, long[] v) { tags.put(k, new LongArrayTag(v)); }
    public void putUUID(String k, UUID id) { putLongArray(k, new long[]{id.getMostSignificantBits(), id.getLeastSignificantBits()}); }
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            if (e.getValue() instanceof CompoundTag c && tags.get(e.getKey()) instanceof CompoundTag mine) mine.merge(c);
            else tags.put(e.getKey(), e.getValue().copy());
        }
        return this;
    }

    private Optional<Number> num(String k) { Tag t = tags.get(k); return t == null ? Optional.empty() : t.asNumber(); }
    public Optional<Byte> getByte(String k) { return num(k).map(Number::byteValue); }
    public Optional<Short> getShort(String k) { return num(k).map(Number::shortValue); }
    public Optional<Integer> getInt(String k) { return num(k).map(Number::intValue); }
    public Optional<Long> getLong(String k) { return num(k).map(Number::longValue); }
    public Optional<Float> getFloat(String k) { return num(k).map(Number::floatValue); }
    public Optional<Double> getDouble(String k) { return num(k).map(Number::doubleValue); }
    public Optional<Boolean> getBoolean(String k) { return num(k).map(n -> n.byteValue() != 0); }
    public Optional<String> getString(String k) { Tag t = tags.get(k); return t == null ? Optional.empty() : t.asString(); }
    public Optional<CompoundTag> getCompound(String k) { return tags.get(k) instanceof CompoundTag c ? Optional.of(c) : Optional.empty(); }
    public Optional<ListTag> getList(String k) { return tags.get(k) instanceof ListTag l ? Optional.of(l) : Optional.empty(); }
    public Optional<byte[]> getByteArray(String k) { return tags.get(k) instanceof ByteArrayTag a ? Optional.of(a.getAsArray()) : Optional.empty(); }
    public Optional<int[]> getIntArray(String k) { return tags.get(k) instanceof IntArrayTag a ? Optional.of(a.getAsArray()) : Optional.empty(); }
    public Optional<long[]> getLongArray(String k) { return tags.get(k) instanceof LongArrayTag a ? Optional.of(a.getAsArray()) : Optional.empty(); }
    public Optional<UUID> getUUID(String k) {
        return getLongArray(k).filter(a -> a.length == 2).map(a -> new UUID(a[0], a[1]));
    }

    public byte getByteOr(String k, byte d) { return getByte(k).orElse(d); }
    public short getShortOr(String k, short d) { return getShort(k).orElse(d); }
    public int getIntOr(String k, int d) { return getInt(k).orElse(d); }
    public long getLongOr(String k, long d) { return getLong(k).orElse(d); }
    public float getFloatOr(String k, float d) { return getFloat(k).orElse(d); }
    public double getDoubleOr(String k, double d) { return getDouble(k).orElse(d); }
    public boolean getBooleanOr(String k, boolean d) { return getBoolean(k).orElse(d); }
    public String getStringOr(String k, String d) { return getString(k).orElse(d); }
    public CompoundTag getCompoundOrEmpty(String k) { return getCompound(k).orElseGet(CompoundTag::new); }
    public ListTag getListOrEmpty(String k) { return getList(k).orElseGet(ListTag::new); }

    @Override public boolean equals(Object o) { return o == this || (o instanceof CompoundTag c && tags.equals(c.tags)); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Keys are printed as they are, never quoted, unlike Minecraft's SNBT output, which quotes
     * keys that need it.
     */
    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
