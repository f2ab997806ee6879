package com.britenix.reignofnether.unit;

import com.britenix.reignofnether.compat.Material;
import com.britenix.reignofnether.compat.SavedDataTypes;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.event.server.ServerStartedEvent;
import com.britenix.reignofnether.forge.event.server.ServerStoppingEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

/**
 * Self-heals terrain that units have changed: once a changed block has been
 * left alone for a while with no units near it (and no entity on it), it
 * reverts to what it was, so the landscape slowly mends itself.
 */
public class TerrainEdits {
    /**
     * Edits are only scanned every CHECK_TICKS ticks, so a restore can land up to 40 ticks after
     * RESTORE_AFTER_TICKS has run out.
     */
    private static final int CHECK_TICKS = 40;
    private static final int RESTORE_AFTER_TICKS = 2400;      // 2 minutes unused
    private static final double IN_USE_RANGE = 2.5;           // a unit this close keeps a change

    private static class Edit {
        final BlockState original;   // what was there before units changed it
        final BlockState changed;    // what units left it as
        long lastUsed;

        Edit(BlockState original, BlockState changed, long lastUsed) {
            this.original = original;
            this.changed = changed;
            this.lastUsed = lastUsed;
        }
    }

    /**
     * Keyed by BlockPos.asLong(). The key holds no dimension, so every entry is read and restored
     * against the overworld.
     */
    private static final Map<Long, Edit> edits = new HashMap<>();
    private static int ticks = 0;

    public static void record(ServerLevel level, BlockPos pos, BlockState original, BlockState changed) {
        long now = level.getGameTime();
        Edit existing = edits.get(pos.asLong());
        // A repeat edit keeps the first original, so a block changed twice reverts to what stood
        // before any unit touched it. Its idle clock restarts at now.
        edits.put(pos.asLong(), new Edit(existing != null ? existing.original : original, changed, now));
    }

    /** True if the block is still (essentially) as units left it. */
    private static boolean stillAsLeft(BlockState current, Edit edit) {
        // Identity is exact here because each block-and-properties combination has one shared
        // BlockState instance. Any two air kinds, such as air and cave air, also count as
        // unchanged.
        if (current == edit.changed)
            return true;
        return current.isAir() && edit.changed.isAir();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent evt) {
        if (evt.phase != TickEvent.Phase.END || edits.isEmpty())
            return;
        // Only END phases are counted, so with CHECK_TICKS 40 a scan runs once per 40 server
        // ticks.
        if (++ticks % CHECK_TICKS != 0)
            return;
        ServerLevel level = evt.getServer().overworld();   // only the overworld is tracked
        long now = level.getGameTime();

        // Iterate a copy because entries are removed inside the loop. Removing from edits while
        // iterating it would throw ConcurrentModificationException.
        for (Map.Entry<Long, Edit> entry : new ArrayList<>(edits.entrySet())) {
            BlockPos pos = BlockPos.of(entry.getKey());
            Edit edit = entry.getValue();
            // An unloaded position keeps its old lastUsed, so idle time keeps accruing. It may be
            // restored on the first scan after it loads.
            if (!level.isLoaded(pos))
                continue;

            BlockState current = level.getBlockState(pos);
            if (!stillAsLeft(current, edit)) {
                edits.remove(entry.getKey());   // something else changed it since - stop tracking
                continue;
            }

            // The box is the block grown by 2.5 on every side.
            AABB area = new AABB(pos).inflate(IN_USE_RANGE);
            if (!level.getEntitiesOfClass(Mob.class, area, m -> m instanceof Unit && m.isAlive()).isEmpty())
                edit.lastUsed = now;            // a unit just used it - keep it
            else if (now - edit.lastUsed >= RESTORE_AFTER_TICKS
                    && level.getEntities(null, new AABB(pos).expandTowards(0, 1, 0)).isEmpty()) {
                // idle too long and no entity is in the way -> mend it

                // clear a plant that has grown on top of a placed block before restoring it
                BlockPos above = pos.above();
                // This only runs for a placed block (changed not air). The plant above is cleared
                // with flag 3, so neighbours update and clients see it.
                BlockState aboveState = level.getBlockState(above);
                if (!edit.changed.isAir() && !aboveState.isAir()
                        && (aboveState.getBlock() instanceof BushBlock || isAirOrPlant(aboveState)))
                    level.setBlock(above, Blocks.AIR.defaultBlockState(), 3);

                // Neighbour edits still in the map count as support even though they are not
                // restored yet. This entry is dropped either way, so an unsupported leaf is never
                // retried.
                BlockState restored = restoredState(level, pos, edit.original);
                edits.remove(entry.getKey());
                if (restored == null)
                    continue;           // an unsupported leaf isn't restored
                level.setBlockAndUpdate(pos, restored);
                // Scheduling a tick makes a non-persistent leaf recheck its distance to a log and
                // decay if it is cut off.
                if (restored.getBlock() instanceof LeavesBlock && !restored.getValue(LeavesBlock.PERSISTENT))
                    level.scheduleTick(pos, restored.getBlock(), 1);   // a natural leaf resumes its own decay
                // 2001 is the block-destroy effect. It takes the state id of the block that
                // disappears, here the one units left.
                if (edit.original.isAir())
                    level.levelEvent(2001, pos, Block.getId(edit.changed));   // break effect for a removed block
                else
                    level.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 0.5,
                            pos.getZ() + 0.5, 3, 0.3, 0.3, 0.3, 0);
            }
        }
    }

    /**
     * A leaf only comes back if a neighbour is solid or was itself a leaf
     * before being changed; any other block reverts as is.
     */
    private static BlockState restoredState(ServerLevel level, BlockPos pos, BlockState original) {
        // Returning null means leave the position as units left it.
        if (!(original.getBlock() instanceof LeavesBlock))
            return original;
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            Edit other = edits.get(n.asLong());
            if (!level.getBlockState(n).isAir()
                    || (other != null && other.original.getBlock() instanceof LeavesBlock))
                return original;       // supported
        }
        return null;
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent evt) {
        // The map is static and outlives a server. Clearing it first keeps a previous world's
        // edits out of this one.
        edits.clear();
        edits.putAll(SaveData.getInstance(evt.getServer().overworld()).edits);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent evt) {
        // Edits reach disk only here. The live map is copied in and marked dirty so the level
        // storage writes it.
        SaveData data = SaveData.getInstance(evt.getServer().overworld());
        data.edits.clear();
        data.edits.putAll(edits);
        data.setDirty();
    }

    public static class SaveData extends SavedData {
        final Map<Long, Edit> edits = new HashMap<>();

        static SaveData getInstance(ServerLevel level) {
            return (SaveData) level.getDataStorage().computeIfAbsent(SavedDataTypes.of("ron-terrain-edits",
                    SaveData::new, SaveData::load, SaveData::save));
        }

        static SaveData load(CompoundTag tag) {
            SaveData data = new SaveData();
            for (Tag t : tag.getListOrEmpty("edits")) {
                CompoundTag e = (CompoundTag) t;
                // Missing fields read as 0. A lastUsed of 0 makes the edit look idle since the
                // world began.
                data.edits.put(e.getLongOr("pos", 0L),
                        new Edit(NbtUtils.readBlockState(BuiltInRegistries.BLOCK, e.getCompoundOrEmpty("original")),
                                NbtUtils.readBlockState(BuiltInRegistries.BLOCK, e.getCompoundOrEmpty("changed")),
                                e.getLongOr("lastUsed", 0L)));
            }
            return data;
        }

        public CompoundTag save(CompoundTag tag) {
            ListTag list = new ListTag();
            edits.forEach((pos, edit) -> {
                CompoundTag e = new CompoundTag();
                e.putLong("pos", pos);
                e.put("original", NbtUtils.writeBlockState(edit.original));
                e.put("changed", NbtUtils.writeBlockState(edit.changed));
                e.putLong("lastUsed", edit.lastUsed);
                list.add(e);
            });
            tag.put("edits", list);
            return tag;
        }
    }

    /**
     * Covers air or a replaceable block holding no fluid. Snow layers are excluded even though
     * they are replaceable.
     */
    static boolean isAirOrPlant(BlockState bs) {
        return bs.isAir() || Material.of(bs).isReplaceable() && bs.getFluidState().isEmpty() && !bs.is(Blocks.SNOW);
    }
}
