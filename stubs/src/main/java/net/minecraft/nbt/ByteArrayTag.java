// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    private byte[] data;
    public ByteArrayTag(byte[] data) { this.data = data; }
    public byte[] getAsArray() { return data; }
    public int size() { return data.length; }
    public byte getId() { return TAG_BYTE_ARRAY; }
    public ByteArrayTag copy() { return new ByteArrayTag(data.clone()); }
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }
    @Override public boolean equals(Object o) { return o == this || (o instanceof ByteArrayTag t && Arrays.equals(data, t.data)); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    /**
     * toString gives Java's array text, not Minecraft's SNBT form starting with [B;.
     */
    @Override public String toString() { return Arrays.toString(data); }
}
