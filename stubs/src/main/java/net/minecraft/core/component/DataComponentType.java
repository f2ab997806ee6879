// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.core.component;

/** The key of one kind of data an ItemStack (or entity) can carry. */
public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) { this.name = name; }

    public String name() { return name; }
    @Override public String toString() { return name; }
}
