package com.britenix.reignofnether.compat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** SavedDataType per name, serialized through a CompoundTag:
 *  `load` reads the data from a tag, `save` writes it into a fresh tag. */
public final class SavedDataTypes {
    private SavedDataTypes() {}

    /**
     * Later calls with an existing name get the first type back and ignore their own create, load
     * and save.
     */
    private static final Map<String, SavedDataType<?>> TYPES = new ConcurrentHashMap<>();

    /**
     * The name becomes an identifier path under "reignofnether", so it must be valid there.
     */
    public static <T extends SavedData> SavedDataType<T> of(
            String name, Supplier<T> create,
            Function<CompoundTag, T> load, BiFunction<T, CompoundTag, CompoundTag> save) {
        // one shared instance per name
        return (SavedDataType<T>) TYPES.computeIfAbsent(name, n -> new SavedDataType<>(
                Identifier.fromNamespaceAndPath("reignofnether", n),
                create,
                CompoundTag.CODEC.xmap(load, data -> save.apply(data, new CompoundTag())),
                null));
    }
}
