/*
 * Keeps the treasury state that survives a world save: each owner's coin balance, three market
 * prices and the active tributes. getInstance fetches one shared instance from the overworld's
 * data storage, building it empty or decoding it through load. save(CompoundTag) writes the same
 * keys that load reads. TreasuryServerEvents copies its live state into these fields and then
 * calls save() so the game writes it out.
 */
package com.britenix.reignofnether.treasury;

import com.britenix.reignofnether.compat.SavedDataTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.saveddata.SavedData;

// World SavedData for the Treasury: coin balances, market prices and active tributes.
// Tax deltas and mint cooldowns are not persisted and start fresh on load.
public class TreasurySaveData extends SavedData {

    public final Map<String, Integer> coins = new HashMap<>();      // ownerName → whole coins
    public final float[] prices = new float[3];                     // market prices, indexed by ResourceName.ordinal(); 0 = not stored
    public final List<TreasuryServerEvents.Tribute> tributes = new ArrayList<>(); // active gold tributes

    private static TreasurySaveData create() { return new TreasurySaveData(); }

    @Nonnull
    public static TreasurySaveData getInstance(LevelAccessor level) {
        MinecraftServer server = level.getServer();
        // With no server, a fresh instance is returned that is not held in any data storage, so
        // changes to it are not saved.
        if (server == null)
            return create();
        return server.overworld().getDataStorage().computeIfAbsent(SavedDataTypes.of("saved-treasury-data", TreasurySaveData::create, TreasurySaveData::load, TreasurySaveData::save));
    }

    public static TreasurySaveData load(CompoundTag tag) {
        TreasurySaveData data = create();
        CompoundTag cMap = tag.getCompoundOrEmpty("coins");
        for (String key : cMap.keySet())
            data.coins.put(key, cMap.getIntOr(key, 0));
        // A missing key reads as 0, which onServerStarted treats as "no stored price" and keeps
        // BASE_PRICE instead.
        data.prices[0] = tag.getFloatOr("priceFood", 0f);
        data.prices[1] = tag.getFloatOr("priceWood", 0f);
        data.prices[2] = tag.getFloatOr("priceOre", 0f);
        // The instanceof check skips a missing or non-list "tributes" entry. A missing field
        // inside an entry falls back to an empty name or a zero count.
        if (tag.get("tributes") instanceof ListTag list)
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.getCompoundOrEmpty(i);
                data.tributes.add(new TreasuryServerEvents.Tribute(t.getStringOr("payer", ""), t.getStringOr("payee", ""),
                        t.getIntOr("amount", 0), t.getIntOr("left", 0), t.getIntOr("next", 0)));
            }
        return data;
    }

    public CompoundTag save(CompoundTag compoundTag) {
        CompoundTag cMap = new CompoundTag();
        // Each owner name becomes a key of the nested "coins" tag, and its balance is stored as an
        // int.
        coins.forEach(cMap::putInt);
        compoundTag.put("coins", cMap);
        compoundTag.putFloat("priceFood", prices[0]);
        compoundTag.putFloat("priceWood", prices[1]);
        compoundTag.putFloat("priceOre", prices[2]);
        ListTag list = new ListTag();
        for (TreasuryServerEvents.Tribute t : tributes) {
            CompoundTag ct = new CompoundTag();
            ct.putString("payer", t.payer);
            ct.putString("payee", t.payee);
            ct.putInt("amount", t.amount);
            ct.putInt("left", t.paymentsLeft);
            ct.putInt("next", t.ticksToNext);
            list.add(ct);
        }
        compoundTag.put("tributes", list);
        return compoundTag;
    }

    /**
     * This only marks the data dirty; the game writes it the next time it saves its data storage.
     */
    public void save() { this.setDirty(); }
}
