package com.britenix.reignofnether.resources;

import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Trees that are chopped down grow back: a sapling is planted at the trunk's foot a while later. */
public class TreeReplanting {

    /**
     * This is 1200 ticks, or 60 seconds at 20 ticks per second.
     */
    private static final int REPLANT_DELAY_TICKS = 1200;
    private static final List<String> SOILS = List.of("grass_block", "dirt", "coarse_dirt", "podzol");

    private record Replant(ServerLevel level, BlockPos pos, Block sapling, long atTick) { }

    /**
     * The list is shared by every level and is always accessed while holding its own lock.
     */
    private static final List<Replant> pending = new ArrayList<>();

    /** Called while the tree still stands, so its foot and kind are known. */
    public static void beforeChop(ServerLevel level, BlockPos pos) {
        BlockState log = level.getBlockState(pos);
        if (!BlockUtils.isLogBlock(log))
            return;
        Block sapling = saplingFor(log.getBlock());
        if (sapling == null)
            return;
        // The replant is keyed on the trunk's foot, so chopping several logs of one tree queues
        // only one sapling.
        BlockPos base = TreeFelling.trunkBase(level, pos);
        synchronized (pending) {
            // If the same base and level are already queued, the first entry and its deadline are
            // kept.
            for (Replant r : pending)
                if (r.pos.equals(base) && r.level == level)
                    return;
            pending.add(new Replant(level, base, sapling, level.getGameTime() + REPLANT_DELAY_TICKS));
        }
    }

    /** The sapling of the log's kind (oak_log grows from oak_sapling), or null if there is none. */
    private static @Nullable Block saplingFor(Block log) {
        Identifier key = BuiltInRegistries.BLOCK.getKey(log);
        if (key == null)
            return null;
        // The sapling name comes from the log name, for example oak_log gives oak_sapling and
        // crimson_stem gives crimson_fungus.
        return BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath(key.getNamespace(),
                key.getPath().replace("_log", "_sapling").replace("_stem", "_fungus")));
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent evt) {
        // Entries are only handled at the END phase on server levels. Each level handles only its
        // own entries and leaves the rest queued.
        if (evt.phase != TickEvent.Phase.END || !(evt.level instanceof ServerLevel level))
            return;
        synchronized (pending) {
            pending.removeIf(r -> {
                if (r.level != level || level.getGameTime() < r.atTick)
                    return false;
                // only into open air on soil; a built-over or dug-out spot is given up
                String soil = BlockUtils.getPath(level.getBlockState(r.pos.below()).getBlock());
                if (level.getBlockState(r.pos).isAir() && (SOILS.contains(soil) || soil.endsWith("_nylium")))
                    level.setBlockAndUpdate(r.pos, r.sapling.defaultBlockState());
                // A due entry is removed whether or not it was planted, so a blocked spot is never
                // retried.
                return true;
            });
        }
    }
}
