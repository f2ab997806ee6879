// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** A list of tags (any mix is kept; written with the first element's type). */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;

    public ListTag() { list = new ArrayList<>(); }
    public ListTag(List<Tag> tags) { list = new ArrayList<>(tags); }

    public byte getId() { return TAG_LIST; }
    public byte identifyRawElementType() { return list.isEmpty() ? TAG_END : list.get(0).getId(); }
    public void write(DataOutput out) throws IOException {
        byte type = identifyRawElementType();
        // A mix of element types throws here; Minecraft instead writes a mixed list as compounds,
        // wrapping each element that is not one.
        for (Tag t : list) if (t.getId() != type) throw new IOException("Mixed tag types in a list: " + type + " and " + t.getId());
        out.writeByte(type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }
    public ListTag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) c.list.add(t.copy());
        return c;
    }
    @Override public Optional<ListTag> asList() { return Optional.of(this); }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { return list.set(i, t); }
    @Override public void add(int i, Tag t) { list.add(i, t); }
    @Override public Tag remove(int i) { return list.remove(i); }

    public Optional<CompoundTag> getCompound(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? Optional.of(c) : Optional.empty(); }
    public CompoundTag getCompoundOrEmpty(int i) { return getCompound(i).orElseGet(CompoundTag::new); }
    public Optional<ListTag> getList(int i) { return i >= 0 && i < size() && get(i) instanceof ListTag l ? Optional.of(l) : Optional.empty(); }
    public ListTag getListOrEmpty(int i) { return getList(i).orElseGet(ListTag::new); }
    public Optional<String> getString(int i) { return i >= 0 && i < size() ? get(i).asString() : Optional.empty(); }
    public String getStringOr(int i, String d) { return getString(i).orElse(d); }
    public Optional<Integer> getInt(int i) { return i >= 0 && i < size() ? get(i).asInt() : Optional.empty(); }
    public int getIntOr(int i, int d) { return getInt(i).orElse(d); }
    public Optional<Long> getLong(int i) { return i >= 0 && i < size() ? get(i).asLong() : Optional.empty(); }
    public long getLongOr(int i, long d) { return getLong(i).orElse(d); }
    public Optional<Double> getDouble(int i) { return i >= 0 && i < size() ? get(i).asDouble() : Optional.empty(); }
    public double getDoubleOr(int i, double d) { return getDouble(i).orElse(d); }
    public Optional<Float> getFloat(int i) { return i >= 0 && i < size() ? get(i).asFloat() : Optional.empty(); }
    public float getFloatOr(int i, float d) { return getFloat(i).orElse(d); }
    public java.util.stream.Stream<CompoundTag> compoundStream() {
        return list.stream().filter(t -> t instanceof CompoundTag).map(t -> (CompoundTag) t);
    }

    @Override public boolean equals(Object o) { return o == this || (o instanceof ListTag l && list.equals(l.list)); }
    @Override public int hashCode() { return list.hashCode(); }
    /**
     * Prints Java's list text with spaces after commas, not Minecraft's SNBT form.
     */
    @Override public String toString() { return list.toString(); }
}
