// Stand-in for DataFixerUpper (Mojang's serialization library), not part of the mod: only what the mod calls.
package com.mojang.serialization;

/** The form values are written in; the stand-in codecs write NBT alone (see NbtOps). */
public interface DynamicOps<T> {
}
