// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

/** Values written as NBT tags. */
public final class NbtOps implements DynamicOps<Tag> {
    /**
     * Implements none of the ops, unlike Minecraft's NbtOps.
     */
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}
}
