// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

/** How to make, read and write one kind of saved data. The last argument (data fixing) is unused. */
public final class SavedDataType<T extends SavedData> {
    private final Identifier id;
    private final Supplier<T> constructor;
    private final Codec<T> codec;

    /**
     * Unused here; the game upgrades old saved data with it.
     */
    public SavedDataType(Identifier id, Supplier<T> constructor, Codec<T> codec, Object dataFixType) {
        this.id = id; this.constructor = constructor; this.codec = codec;
    }

    public Identifier id() { return id; }
    public Supplier<T> constructor() { return constructor; }
    public Codec<T> codec() { return codec; }
}
