package com.britenix.reignofnether.building;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A placed building: its structure (absolute blocks), who owns it and how far it is built. Workers
 * standing at the site (their BuildRepairGoal) place its blocks one by one, faster with more of
 * them; it is built once every block stands, damaged by losing blocks, and destroyed when too few
 * are left. Client copies read the same world and are kept in step by BuildingClientboundPacket.
 */
public abstract class Building implements ChangeableStructure {
    // one builder places a block every this many ticks (times the build/repair time modifier)
    public static final int TICKS_PER_BLOCK = 8;
    // a built building with less than this share of its blocks standing is destroyed
    public static final float MIN_BLOCKS_PERCENT = 0.3f;
    // the kept block count is refreshed from the world this often, catching blocks broken by anything
    private static final int RECOUNT_TICKS = 20;

    public String name = "";
    public String ownerName;
    public Level level;
    public BlockPos originPos;
    public Rotation rotation;
    public BlockPos centrePos = BlockPos.ZERO;
    public BlockPos minCorner = BlockPos.ZERO;
    public BlockPos maxCorner = BlockPos.ZERO;
    protected ArrayList<BuildingBlock> blocks = new ArrayList<>();

    public boolean isBuilt = false;
    public final boolean isCapitol;
    public boolean invulnerable = false;
    public boolean isDestroyedServerside = false;
    public boolean canAcceptResources = false;

    public Block portraitBlock = Blocks.OAK_PLANKS;
    public @Nullable Identifier icon = null;
    public int foodCost = 0;
    public int woodCost = 0;
    public int oreCost = 0;
    public int popSupply = 0;
    public float buildTimeModifier = 1.0f;
    public float repairTimeModifier = 1.0f;
    public float fireThreshold = 0.75f;
    public float explodeChance = 0.0f;
    // the lowest layer's blocks of these types are placed the moment the building is put down
    public List<Block> startingBlockTypes = new ArrayList<>();
    public List<Ability> abilities = new ArrayList<>();
    public List<AbilityButton> abilityButtons = new ArrayList<>();

    public long tickAge = 0;
    public long tickAgeAfterBuilt = 0;
    protected long lastDamagedTick = -10000;

    private int blocksPlaced = 0;
    private int highestBlocksPlaced = 0;
    private float buildProgress = 0;
    private boolean rebuilding = false;
    private @Nullable ArrayList<BuildingBlock> rebuildFrom = null;

    public Building(Level level, BlockPos originPos, Rotation rotation, String ownerName,
                    ArrayList<BuildingBlock> blocks, boolean isCapitol) {
        this.level = level;
        this.originPos = originPos;
        this.rotation = rotation;
        this.ownerName = ownerName;
        this.isCapitol = isCapitol;
        // setBlocks sorts and keeps this very list, so the caller's list is reordered and then
        // shared with the building.
        setBlocks(blocks);
    }

    public abstract Faction getFaction();

    public Level getLevel() {
        return level;
    }

    public List<BuildingBlock> getBlocks() {
        return blocks;
    }

    /** Extra state a client needs to rebuild this building (walls send their plan). */
    public String getExtraData() {
        return "";
    }

    public float getMeleeDamageMult() {
        return 1.0f;
    }

    /** The state code sent with syncCapitolUpgrade; 0 for buildings with no upgrades. */
    public int getUpgradeLevel() {
        return this instanceof UpgradableCapitol uc ? uc.getCapitolUpgrade().getCode() : 0;
    }

    // ---------------- structure ----------------

    private void setBlocks(ArrayList<BuildingBlock> newBlocks) {
        // bottom up, so builders raise it layer by layer
        newBlocks.sort(Comparator.comparingInt(b -> b.getBlockPos().getY()));
        this.blocks = newBlocks;
        // An empty structure collapses the corners and centre onto the origin.
        if (blocks.isEmpty()) {
            minCorner = maxCorner = centrePos = originPos;
            return;
        }
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, z0 = Integer.MAX_VALUE;
        int x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE, z1 = Integer.MIN_VALUE;
        for (BuildingBlock b : blocks) {
            BlockPos p = b.getBlockPos();
            x0 = Math.min(x0, p.getX()); y0 = Math.min(y0, p.getY()); z0 = Math.min(z0, p.getZ());
            x1 = Math.max(x1, p.getX()); y1 = Math.max(y1, p.getY()); z1 = Math.max(z1, p.getZ());
        }
        minCorner = new BlockPos(x0, y0, z0);
        maxCorner = new BlockPos(x1, y1, z1);
        // The centre sits on the lowest layer. Division rounds toward zero, so x0 = -3 and x1 = 0
        // give -1.
        centrePos = new BlockPos((x0 + x1) / 2, y0, (z0 + z1) / 2);
        // The count comes from the world, so blocks already standing count at once.
        // highestBlocksPlaced is left as it was.
        blocksPlaced = countPlaced(blocks);
    }

    /** Swaps the structure at once (a client following a rebuild, or an upgrade level applied). */
    public void setStructure(ArrayList<BuildingBlock> newBlocks) {
        rebuilding = false;
        rebuildFrom = null;
        // The copy keeps the sort in setBlocks from reordering the caller's list.
        setBlocks(new ArrayList<>(newBlocks));
    }

    /** Switches to the structure form of that name, turned and placed like this building. */
    @Override
    public void changeStructure(String structureName) {
        setStructure(BuildingUtils.getAbsoluteBlockData(
                BuildingBlockData.getBuildingBlocks(structureName, level), level, originPos, rotation));
    }

    /**
     * Builders now raise the "to" structure; "from" blocks that have no place in it are taken
     * down (server). The building stays built meanwhile; onRebuildFinished runs when all stand.
     */
    public void startRebuild(ArrayList<BuildingBlock> from, ArrayList<BuildingBlock> to) {
        rebuildFrom = new ArrayList<>(from);
        setBlocks(new ArrayList<>(to));
        // Counted as rebuilding only if some block of the new structure is missing. If all already
        // stand, onRebuildFinished runs at once below.
        rebuilding = blocksPlaced < blocks.size();
        if (level instanceof ServerLevel serverLevel) {
            // Old blocks whose position is used by the new structure are kept, even if their state
            // differs.
            Set<Long> kept = new HashSet<>();
            for (BuildingBlock b : blocks)
                kept.add(b.getBlockPos().asLong());
            for (BuildingBlock b : from)
                if (!kept.contains(b.getBlockPos().asLong()) && b.isPlaced(serverLevel))
                    serverLevel.setBlock(b.getBlockPos(), Blocks.AIR.defaultBlockState(), 3);
        }
        if (!rebuilding)
            onRebuildFinished();
    }

    public boolean isRebuilding() {
        return rebuilding;
    }

    /** Called (server) when a rebuild's last block is placed. */
    protected void onRebuildFinished() {
        if (this instanceof UpgradableCapitol uc)
            uc.getCapitolUpgrade().finish();
    }

    // ---------------- progress and health ----------------

    private int countPlaced(List<BuildingBlock> list) {
        int n = 0;
        for (BuildingBlock b : list)
            if (b.isPlaced(level))
                n++;
        return n;
    }

    public int getBlocksPlaced() {
        return blocksPlaced;
    }

    public int getBlocksTotal() {
        return blocks.size();
    }

    public float getBlocksPlacedPercent() {
        return blocks.isEmpty() ? 0 : (float) blocksPlaced / blocks.size();
    }

    /** {kept count, fresh count from the world}; null when there is no structure to check. */
    public int @Nullable [] checkBlocksPlaced() {
        if (blocks.isEmpty())
            return null;
        return new int[]{blocksPlaced, countPlaced(blocks)};
    }

    public int getHealth() {
        return blocksPlaced;
    }

    public int getMaxHealth() {
        return blocks.size();
    }

    /** Sets the kept count (a client told by the server). */
    void setBlocksPlaced(int n) {
        blocksPlaced = n;
        // The highest count only rises. shouldBeDestroyed uses it to tell a fresh site from one
        // that has been knocked back to nothing.
        highestBlocksPlaced = Math.max(highestBlocksPlaced, n);
    }

    public boolean isPosInsideBuilding(BlockPos bp) {
        return bp.getX() >= minCorner.getX() && bp.getX() <= maxCorner.getX()
                && bp.getY() >= minCorner.getY() && bp.getY() <= maxCorner.getY()
                && bp.getZ() >= minCorner.getZ() && bp.getZ() <= maxCorner.getZ();
    }

    /** The standing spot just outside the footprint nearest the target, radiusOffset blocks out. */
    public BlockPos getClosestGroundPos(BlockPos target, int radiusOffset) {
        // An offset below 1 is treated as 1, so the spot never lies on the footprint itself.
        int r = Math.max(1, radiusOffset);
        int x = Math.max(minCorner.getX() - r, Math.min(maxCorner.getX() + r, target.getX()));
        int z = Math.max(minCorner.getZ() - r, Math.min(maxCorner.getZ() + r, target.getZ()));
        // With x and z both spanning 0..4 and r = 1, a target at (2, 2) is 3 from every side. Ties
        // go west, then east, then north, then south, so x becomes -1.
        if (x > minCorner.getX() - r && x < maxCorner.getX() + r && z > minCorner.getZ() - r && z < maxCorner.getZ() + r) {
            // inside the ring: push out through the nearest side
            int west = x - (minCorner.getX() - r), east = maxCorner.getX() + r - x;
            int north = z - (minCorner.getZ() - r), south = maxCorner.getZ() + r - z;
            int min = Math.min(Math.min(west, east), Math.min(north, south));
            if (min == west) x = minCorner.getX() - r;
            else if (min == east) x = maxCorner.getX() + r;
            else if (min == north) z = minCorner.getZ() - r;
            else z = maxCorner.getZ() + r;
        }
        // The heightmap gives the first free block above the surface, where a unit can stand.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new BlockPos(x, y, z);
    }

    /** The workers at the site whose build goal targets this building. */
    public List<Mob> getBuilders(Level level) {
        List<Mob> builders = new ArrayList<>();
        // A client always gets an empty list, so construction only advances on the server.
        if (level.isClientSide())
            return builders;
        for (LivingEntity e : UnitServerEvents.getAllUnits())
            if (e instanceof WorkerUnit w && e instanceof Mob mob && e.isAlive()
                    && w.getBuildRepairGoal() != null
                    && w.getBuildRepairGoal().getBuildingTarget() == this
                    && w.getBuildRepairGoal().isBuilding())
                builders.add(mob);
        return builders;
    }

    // ---------------- placing and losing blocks (server) ----------------

    /** Places the lowest missing block; false when all stand. */
    public boolean placeNextBlock(ServerLevel serverLevel) {
        for (BuildingBlock b : blocks) {
            if (!b.isPlaced(serverLevel)) {
                serverLevel.setBlock(b.getBlockPos(), b.getBlockState(), 3);
                setBlocksPlaced(blocksPlaced + 1);
                return true;
            }
        }
        return false;
    }

    /** Self-repair: one missing block goes back up. */
    public void queueNextBlock(ServerLevel serverLevel) {
        // Clients are only synced when a block actually went up.
        if (placeNextBlock(serverLevel))
            BuildingClientboundPacket.syncBuilding(originPos, blocksPlaced, ownerName);
    }

    /** Server, on placement: clears cover from the footprint and lays the starting blocks. */
    void placeStartingBlocks(ServerLevel serverLevel) {
        for (int x = minCorner.getX(); x <= maxCorner.getX(); x++)
            for (int y = minCorner.getY(); y <= maxCorner.getY(); y++)
                for (int z = minCorner.getZ(); z <= maxCorner.getZ(); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    // Vegetation is cleared from the whole bounding box, including cells that hold
                    // no structure block.
                    if (BuildingClearing.isVegetation(serverLevel.getBlockState(p)))
                        serverLevel.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
                }
        // Only lowest-layer blocks of the starting types go down at once. The count is then read
        // back from the world.
        for (BuildingBlock b : blocks)
            if (b.getBlockPos().getY() == minCorner.getY()
                    && startingBlockTypes.contains(b.getBlockState().getBlock()))
                serverLevel.setBlock(b.getBlockPos(), b.getBlockState(), 3);
        setBlocksPlaced(countPlaced(blocks));
    }

    /** Knocks out up to amount random standing blocks; returns how many fell. */
    public int destroyRandomBlocks(int amount) {
        // Returns 0 on a client, for an invulnerable building, or for a non-positive amount.
        if (!(level instanceof ServerLevel serverLevel) || amount <= 0 || invulnerable)
            return 0;
        List<BuildingBlock> standing = new ArrayList<>();
        for (BuildingBlock b : blocks)
            if (b.isPlaced(serverLevel))
                standing.add(b);
        int n = 0;
        while (n < amount && !standing.isEmpty()) {
            // Removing the pick from the list means each block falls at most once.
            BuildingBlock b = standing.remove(serverLevel.getRandom().nextInt(standing.size()));
            serverLevel.destroyBlock(b.getBlockPos(), false);
            n++;
        }
        onBlocksLost(n);
        return n;
    }

    /** Knocks out up to max standing blocks within radius of centre; returns how many fell. */
    public int destroyBlocksNear(Vec3 centre, float radius, int max) {
        if (!(level instanceof ServerLevel serverLevel) || max <= 0 || invulnerable)
            return 0;
        List<BuildingBlock> near = new ArrayList<>();
        for (BuildingBlock b : blocks)
            if (Vec3.atCenterOf(b.getBlockPos()).distanceToSqr(centre) <= radius * radius && b.isPlaced(serverLevel))
                near.add(b);
        // Nearest first, so the max limit takes the closest blocks.
        near.sort(Comparator.comparingDouble(b -> Vec3.atCenterOf(b.getBlockPos()).distanceToSqr(centre)));
        int n = 0;
        for (BuildingBlock b : near) {
            if (n >= max)
                break;
            serverLevel.destroyBlock(b.getBlockPos(), false);
            n++;
        }
        onBlocksLost(n);
        return n;
    }

    private void onBlocksLost(int n) {
        if (n <= 0)
            return;
        lastDamagedTick = tickAge;
        // The count is read back from the world rather than reduced by n, so it matches what
        // actually stands.
        setBlocksPlaced(countPlaced(blocks));
        BuildingClientboundPacket.syncBuilding(originPos, blocksPlaced, ownerName);
    }

    public boolean shouldBeDestroyed() {
        // Leaving the world border destroys the building, even one with no structure.
        if (!level.getWorldBorder().isWithinBounds(centrePos))
            return true;
        if (blocks.isEmpty())
            return false;
        // During a rebuild, the building falls only when neither the new nor the old structure has
        // a block standing.
        if (rebuilding)
            return blocksPlaced == 0 && (rebuildFrom == null || countPlaced(rebuildFrom) == 0);
        if (isBuilt)
            return getBlocksPlacedPercent() < MIN_BLOCKS_PERCENT;
        // an unfinished site goes once everything laid so far is knocked down
        return highestBlocksPlaced > 0 && blocksPlaced == 0;
    }

    /** Server: the building falls; its remaining blocks come down. */
    public void destroy(ServerLevel serverLevel) {
        isDestroyedServerside = true;
        removeBlocks(serverLevel);
        serverLevel.playSound(null, centrePos, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 1.5f, 0.8f);
        serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, centrePos.getX() + 0.5, centrePos.getY() + 1,
                centrePos.getZ() + 0.5, 30, (maxCorner.getX() - minCorner.getX()) / 3.0, 1.0,
                (maxCorner.getZ() - minCorner.getZ()) / 3.0, 0.02);
    }

    void removeBlocks(ServerLevel serverLevel) {
        for (BuildingBlock b : blocks)
            if (b.isPlaced(serverLevel))
                serverLevel.setBlock(b.getBlockPos(), Blocks.AIR.defaultBlockState(), 3);
        if (rebuildFrom != null)
            for (BuildingBlock b : rebuildFrom)
                if (b.isPlaced(serverLevel))
                    serverLevel.setBlock(b.getBlockPos(), Blocks.AIR.defaultBlockState(), 3);
        // Set directly, so highestBlocksPlaced keeps its value.
        blocksPlaced = 0;
    }

    /** Runs once, on both sides, when the last block of the first construction is placed. */
    public void onBuilt() {
    }

    // ---------------- ticking ----------------

    /** Every tick on both sides: construction by the builders, the built check, upgrades. */
    public void tick(Level tickLevel) {
        tickAge++;
        if (isBuilt)
            tickAgeAfterBuilt++;
        // Every 20 ticks both sides recount from the world. A client's value then replaces
        // whatever the last packet said.
        if (tickAge % RECOUNT_TICKS == 0)
            setBlocksPlaced(countPlaced(blocks));

        if (tickLevel instanceof ServerLevel serverLevel) {
            int before = blocksPlaced;
            if (blocksPlaced < blocks.size()) {
                int builders = getBuilders(serverLevel).size();
                if (builders > 0) {
                    // Only a built building outside a rebuild uses the repair modifier; a rebuild
                    // builds at build speed. The floor of 0.05 caps the speed-up at 20 times.
                    float mod = Math.max(0.05f, isBuilt && !rebuilding ? repairTimeModifier : buildTimeModifier);
                    // One builder with mod 1 adds 1/8 per tick, one block every 8 ticks. Four
                    // builders add 4^0.75 / 8, about 0.35, so roughly one block every 2.8 ticks.
                    buildProgress += (float) Math.pow(builders, 0.75) / (TICKS_PER_BLOCK * mod);
                    // Progress of 2 or more places several blocks in one tick, and the fraction
                    // left over carries to the next tick.
                    while (buildProgress >= 1) {
                        buildProgress -= 1;
                        if (!placeNextBlock(serverLevel))
                            break;
                    }
                }
            }
            if (blocksPlaced != before)
                BuildingClientboundPacket.syncBuilding(originPos, blocksPlaced, ownerName);
            if (rebuilding && blocksPlaced >= blocks.size()) {
                rebuilding = false;
                rebuildFrom = null;
                onRebuildFinished();
            }
            if (this instanceof UpgradableCapitol uc)
                uc.getCapitolUpgrade().tick(tickAge, lastDamagedTick);
        }
        // This runs on both sides from each side's own count. Because isBuilt stays true, a later
        // rebuild never calls onBuilt again.
        if (!isBuilt && !blocks.isEmpty() && blocksPlaced >= blocks.size()) {
            isBuilt = true;
            onBuilt();
        }
    }
}
