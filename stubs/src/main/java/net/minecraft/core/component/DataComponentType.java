// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

/** The key of one kind of data an ItemStack (or entity) can carry. */
public final class DataComponentType<T> {
    private final String name;
    /** How a stack's value is saved; null for data that is not saved. */
    private final Codec<T> codec;

    public DataComponentType(String name, Codec<T> codec) { this.name = name; this.codec = codec; }

    public String name() { return name; }
    public Codec<T> codec() { return codec; }
    @Override public String toString() { return name; }
}
