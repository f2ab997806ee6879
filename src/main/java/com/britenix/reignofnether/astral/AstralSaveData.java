/*
 * Keeps each owner's essence amount in overworld saved data, keyed by the name
 * "saved-astral-essence-data". The map is written to NBT as one float per owner under an "essence"
 * compound, and load reads it back the same way.
 */
package com.britenix.reignofnether.astral;

import com.britenix.reignofnether.compat.SavedDataTypes;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists the current Essence amount per owner so it survives a save/reload.
 * Stored on the overworld data storage.
 */
public class AstralSaveData extends SavedData {

    public final Map<String, Float> essence = new HashMap<>();

    private static AstralSaveData create() {
        return new AstralSaveData();
    }

    @Nonnull
    public static AstralSaveData getInstance(LevelAccessor level) {
        MinecraftServer server = level.getServer();
        // With no server, the caller gets a fresh instance that is registered nowhere, so its
        // changes are never saved.
        if (server == null)
            return create();
        return server.overworld().getDataStorage().computeIfAbsent(SavedDataTypes.of("saved-astral-essence-data", AstralSaveData::create, AstralSaveData::load, AstralSaveData::save));
    }

    public static AstralSaveData load(CompoundTag tag) {
        AstralSaveData data = create();
        // A missing "essence" compound loads as empty.
        CompoundTag essenceTag = tag.getCompoundOrEmpty("essence");
        for (String owner : essenceTag.keySet())
            data.essence.put(owner, essenceTag.getFloatOr(owner, 0f));
        return data;
    }

    public CompoundTag save(CompoundTag tag) {
        CompoundTag essenceTag = new CompoundTag();
        // Writes one float entry per owner, using the owner name as the tag key.
        this.essence.forEach(essenceTag::putFloat);
        tag.put("essence", essenceTag);
        return tag;
    }

    /**
     * Only marks the data dirty. The data storage performs the actual write later.
     */
    public void save() {
        this.setDirty();
    }
}
