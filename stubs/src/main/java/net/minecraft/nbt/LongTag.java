// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record LongTag(long value) implements NumericTag {
    public static LongTag valueOf(long v) { return new LongTag(v); }
    public byte getId() { return TAG_LONG; }
    public LongTag copy() { return this; }
    public void write(DataOutput out) throws IOException { out.writeLong(value); }
    public Number box() { return value; }
    @Override public String toString() { return value + "L"; }
}
