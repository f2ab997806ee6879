// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.nbt;

/** A read-size budget; not enforced here. */
public final class NbtAccounter {
    private NbtAccounter() {}
    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
    /**
     * max is ignored; Minecraft's accounter throws once a read goes past it.
     */
    public static NbtAccounter create(long max) { return new NbtAccounter(); }
}
