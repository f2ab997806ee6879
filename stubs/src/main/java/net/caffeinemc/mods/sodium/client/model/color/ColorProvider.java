// Stand-in for Sodium, not part of the mod: only what the mod calls.
package net.caffeinemc.mods.sodium.client.model.color;

public interface ColorProvider<T> {
}
