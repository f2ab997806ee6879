/*
 * Tracks, on the client, which chunks the local player's and allies' units and buildings see now
 * and which they have ever seen, recomputing this every UPDATE_TICKS client ticks while fog is on.
 * The renderer asks mayRebuild before it rebuilds a section and reports finished ones through
 * onSectionCompiled. A section that was built before and sits in a chunk that is not bright is
 * refused and noted in rerenderSections, so its old mesh stays on screen. Entity visibility, fluid
 * shading and the mist drawn after translucent blocks all read the same bright and explored sets.
 * A change of level clears every set.
 */
package com.britenix.reignofnether.fogofwar;

import com.britenix.reignofnether.alliance.AlliancesClient;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.forge.client.event.RenderLevelStageEvent;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.LongConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;

import org.jspecify.annotations.Nullable;

/**
 * The client's fog of war: chunks seen now (bright) by own and allied units and buildings,
 * chunks seen before (explored), and the hooks that hold back the rebuild of terrain sections
 * in fogged chunks, so changes there stay hidden until they are seen.
 */
public class FogOfWarClientEvents {
    private static final Minecraft MC = Minecraft.getInstance();
    // vision radius in blocks
    private static final int UNIT_VISION = 24;
    /**
     * Building vision radius in blocks, larger than a unit's.
     */
    private static final int BUILDING_VISION = 32;
    /**
     * The bright set is recomputed on every tenth counted tick, so what is seen can lag behind
     * movement by up to that many ticks.
     */
    private static final int UPDATE_TICKS = 10;

    /**
     * Off until turned on; while off, every chunk counts as bright and explored and every entity
     * as visible.
     */
    private static boolean enabled = false;
    /**
     * Packed chunk positions (ChunkPos.pack) seen right now, rebuilt from scratch on each update.
     */
    private static final LongSet brightChunks = new LongOpenHashSet();
    /**
     * Only grows while a level lasts: every chunk that was bright at any update since the level
     * was entered.
     */
    private static final LongSet exploredChunks = new LongOpenHashSet();
    // sections that were built once (so a refused rebuild keeps showing the old terrain)
    private static final LongSet builtSections = new LongOpenHashSet();
    /** Sections whose rebuild was held back while their chunk was fogged. */
    public static final LongSet rerenderSections = new LongOpenHashSet();
    // entity id -> ticks an attacker stays revealed
    private static final Map<Integer, Integer> revealedEntities = new HashMap<>();
    /**
     * Compared by identity on each tick to notice that the client has moved to another level.
     */
    private static @Nullable ClientLevel lastLevel = null;
    /**
     * Only advances while fog is on, so the update rhythm pauses while fog is off.
     */
    private static int ticks = 0;
    private static int visibleSectionsLastFrame = 0;
    private static int frames = 0;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        // On a switch from off to on, the bright set is filled before the flag is set, so fog does
        // not start from an empty or old set and darken everything until the next update.
        if (value && !enabled)
            updateBrightChunks();
        enabled = value;
    }

    public static boolean isBrightChunk(int chunkX, int chunkZ) {
        // With fog off this returns true for any chunk.
        return !enabled || brightChunks.contains(ChunkPos.pack(chunkX, chunkZ));
    }

    public static boolean isInBrightChunk(BlockPos pos) {
        // >> 4 rounds toward negative infinity, so block -1 falls in chunk -1, not chunk 0.
        return isBrightChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public static boolean isExploredChunk(int chunkX, int chunkZ) {
        return !enabled || exploredChunks.contains(ChunkPos.pack(chunkX, chunkZ));
    }

    /** Whether mist covers this column (ChunkPos.pack). */
    public static boolean isColumnDrawn(long packedChunkPos) {
        // Unlike isBrightChunk, this is false when fog is off, so no mist is drawn then.
        return enabled && !brightChunks.contains(packedChunkPos);
    }

    public static boolean isEntityVisible(Entity entity) {
        // A revealed attacker stays visible even in a dark chunk while its tick count lasts.
        return !enabled || revealedEntities.containsKey(entity.getId()) || isInBrightChunk(entity.blockPosition());
    }

    /** The owner of an attacked target briefly sees the ranged attacker. */
    public static void revealEntity(int entityId, int ticks) {
        // merge with max means a new reveal never shortens the time left; for example, 40 ticks
        // left and a new reveal of 100 give 100.
        revealedEntities.merge(entityId, ticks, Math::max);
    }

    public static String describe() {
        return String.format("fog %s: %d bright, %d explored chunks, %d sections held back, %d visible sections",
                enabled ? "on" : "off", brightChunks.size(), exploredChunks.size(), rerenderSections.size(),
                visibleSectionsLastFrame);
    }

    // ===== terrain hooks =====

    /** Once a frame with the sections the renderer shows. */
    public static void onFrame(Consumer<LongConsumer> visibleSections) {
        int[] count = {0};
        // Counts each section node the renderer hands to the consumer; the total shows up in
        // describe.
        visibleSections.accept(node -> count[0]++);
        visibleSectionsLastFrame = count[0];
        frames++;
    }

    public static boolean mayRebuild(long sectionNode, SectionRenderDispatcher.@Nullable RenderSection section) {
        // The section object itself is not used; only whether this node was compiled before
        // matters.
        return mayRebuild(sectionNode, builtSections.contains(sectionNode));
    }

    /** A built section in a fogged chunk keeps its old look; first builds and seen chunks go ahead. */
    public static boolean mayRebuild(long sectionNode, boolean isBuilt) {
        // A rebuild goes ahead when fog is off, when the section was never built (there is no old
        // mesh to keep), or when its chunk is bright. A section that goes ahead is taken off the
        // held-back set.
        if (!enabled || !isBuilt || isBrightChunk(SectionPos.x(sectionNode), SectionPos.z(sectionNode))) {
            rerenderSections.remove(sectionNode);
            return true;
        }
        // Refused: the old mesh stays, and the node is noted so the hold is counted in describe.
        rerenderSections.add(sectionNode);
        return false;
    }

    public static void onSectionCompiled(SectionPos pos, boolean hasRenderedLayers) {
        // Packs the position with SectionPos.asLong, the same key form as the section nodes that
        // mayRebuild checks builtSections against.
        long node = SectionPos.asLong(pos.x(), pos.y(), pos.z());
        // hasRenderedLayers is not checked, so a section that compiled to nothing still counts as
        // built.
        builtSections.add(node);
        rerenderSections.remove(node);
    }

    /** 0 leaves a fluid's colour; 1 shades it as explored, 2 as never seen. */
    public static int shadeModeAt(int blockX, int blockZ) {
        // The mode depends only on the block's chunk, so every block in one chunk is shaded alike.
        if (isBrightChunk(blockX >> 4, blockZ >> 4))
            return 0;
        // When fog is off the bright check above already returned 0, so modes 1 and 2 only occur
        // with fog on.
        return isExploredChunk(blockX >> 4, blockZ >> 4) ? 1 : 2;
    }

    public static int shadeArgb(int blockX, int blockZ, float quadX, float quadZ, int argb, int mode) {
        if (mode == 0)
            return argb;
        // Explored keeps 60% of each colour channel and never-seen keeps 35%; for example, a
        // channel of 200 becomes 120 or 70 (the casts truncate).
        float f = mode == 1 ? 0.6f : 0.35f;
        int r = (int) (((argb >> 16) & 0xFF) * f), g = (int) (((argb >> 8) & 0xFF) * f), b = (int) ((argb & 0xFF) * f);
        // Alpha is kept unscaled, so only the colour darkens.
        return (argb & 0xFF000000) | r << 16 | g << 8 | b;
    }

    // ===== vision =====

    private static String playerName() {
        return MC.player == null ? "" : MC.player.getName().getString();
    }

    private static boolean isFriend(String owner) {
        String me = playerName();
        // An empty owner never counts as a friend.
        return !owner.isEmpty() && (owner.equals(me) || AlliancesClient.isAllied(me, owner));
    }

    private static void lightCircle(LongSet out, double x, double z, int radius) {
        // The range of chunks covering the circle's bounding square; floor handles negative
        // coordinates, so x = -5 with radius 24 gives chunks -2 through 1.
        int cx0 = (int) Math.floor((x - radius) / 16), cx1 = (int) Math.floor((x + radius) / 16);
        int cz0 = (int) Math.floor((z - radius) / 16), cz1 = (int) Math.floor((z + radius) / 16);
        for (int cx = cx0; cx <= cx1; cx++)
            for (int cz = cz0; cz <= cz1; cz++) {
                // the chunk counts as seen when its nearest point lies within the radius
                double nx = Math.max(cx * 16, Math.min(x, cx * 16 + 16)) - x;
                double nz = Math.max(cz * 16, Math.min(z, cz * 16 + 16)) - z;
                // Compares squared distances, with no square root; for a unit at (8, 8) with
                // radius 24, chunk (2, 0) has nearest point (32, 8), and 24² = 576 ≤ 576 lights
                // it, while chunk (2, 2) is at 24² + 24² = 1152 and stays dark.
                if (nx * nx + nz * nz <= (double) radius * radius)
                    out.add(ChunkPos.pack(cx, cz));
            }
    }

    private static void updateBrightChunks() {
        // Cleared first so that chunks which have left view go dark; with no level the set stays
        // empty.
        brightChunks.clear();
        if (MC.level == null)
            return;
        // Units with a null owner name are skipped.
        for (LivingEntity le : UnitClientEvents.getAllUnits())
            if (le instanceof Unit unit && unit.getOwnerName() != null && isFriend(unit.getOwnerName()))
                lightCircle(brightChunks, le.getX(), le.getZ(), UNIT_VISION);
        for (Building building : BuildingClientEvents.getBuildings())
            if (isFriend(building.ownerName))
                lightCircle(brightChunks, building.centrePos.getX() + 0.5, building.centrePos.getZ() + 0.5, BUILDING_VISION);
        // A revealed entity lights only the chunk it stands in; an id with no loaded entity is
        // skipped but keeps its entry until its ticks run out.
        for (Iterator<Map.Entry<Integer, Integer>> it = revealedEntities.entrySet().iterator(); it.hasNext(); ) {
            Entity e = MC.level.getEntity(it.next().getKey());
            if (e != null)
                brightChunks.add(ChunkPos.pack(e.getBlockX() >> 4, e.getBlockZ() >> 4));
        }
        // The explored set is only added to here and is cleared only when the level changes.
        exploredChunks.addAll(brightChunks);
    }

    // ===== events =====

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent evt) {
        // All the work is done once per tick, in the END phase.
        if (evt.phase != TickEvent.Phase.END)
            return;
        // a new world starts unexplored
        if (MC.level != lastLevel) {
            lastLevel = MC.level;
            brightChunks.clear();
            exploredChunks.clear();
            builtSections.clear();
            rerenderSections.clear();
            revealedEntities.clear();
        }
        // Counts down every reveal by one each tick, even with fog off, and drops it at zero, so a
        // reveal of 100 lasts 100 ticks.
        revealedEntities.replaceAll((id, t) -> t - 1);
        revealedEntities.values().removeIf(t -> t <= 0);
        // Pre-increment, so the first update comes on the UPDATE_TICKS-th counted tick.
        if (enabled && ++ticks % UPDATE_TICKS == 0)
            updateBrightChunks();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent evt) {
        // The mist is drawn only with fog on and only at this one stage.
        if (enabled && evt.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS)
            FogMistRenderer.render(evt);
    }
}
