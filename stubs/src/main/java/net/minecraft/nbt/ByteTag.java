// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ByteTag(byte value) implements NumericTag {
    public static final ByteTag ZERO = new ByteTag((byte) 0), ONE = new ByteTag((byte) 1);
    public static ByteTag valueOf(byte v) { return new ByteTag(v); }
    public static ByteTag valueOf(boolean b) { return b ? ONE : ZERO; }
    public byte getId() { return TAG_BYTE; }
    public ByteTag copy() { return this; }
    public void write(DataOutput out) throws IOException { out.writeByte(value); }
    public Number box() { return value; }
    @Override public String toString() { return value + "b"; }
}
