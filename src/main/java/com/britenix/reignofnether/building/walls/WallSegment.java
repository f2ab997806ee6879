package com.britenix.reignofnether.building.walls;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingBlock;
import com.britenix.reignofnether.building.BuildingClearing;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingClientboundPacket;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.GarrisonableBuilding;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.units.nations.CannonballEntity;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class WallSegment extends Building implements GarrisonableBuilding {

    public static final String buildingName = "Wall";
    public static final String gateName = "Wall Gate";
    public static final String cannonName = "Wall Cannon";
    public static final Identifier ICON = Identifier.fromNamespaceAndPath("minecraft", "textures/block/stone_bricks.png");
    public static final Identifier PALISADE_ICON = Identifier.fromNamespaceAndPath("minecraft", "textures/block/spruce_log.png");

    private static final float PALISADE_MELEE_MULT = 0.2F;
    private static final float STONE_MELEE_MULT = 0.1F;

    private static final int GATE_CHECK_TICKS = 10;     // how often the gate is checked, in ticks
    private static final double GATE_WATCH_RANGE = 10.0; // how close a hostile unit has to be to shut it

    // bastion cannon: an autonomous defensive weapon tuned toward anti-infantry, not siege.
    // short range, modest damage, and it misses - big splash radius and a crude spread.
    public static final float CANNON_RANGE = 30.0F;
    private static final float CANNON_MIN_RANGE = 5.0F;  // never fire at something right at the wall
    private static final int CANNON_LOOK_TICKS = 5;
    private static final int CANNON_AIM_TICKS = 12;
    private static final int CANNON_RELOAD_TICKS = 100;
    private static final int CANNON_RELOAD_TICKS_STONE = 80;
    private static final float CANNON_DAMAGE = 22.0F;
    private static final float CANNON_DAMAGE_STONE = 28.0F;
    private static final float CANNON_SPLASH = 3.0F;
    private static final int CANNON_BUILDING_DAMAGE = 15;
    // where the muzzle sits above the floor block, and how far out toward the target (blocks)
    private static final double MUZZLE_HEIGHT = 2.05D;
    private static final double MUZZLE_OUT = 0.7D;

    private static final int MAX_OCCUPANTS = 3;
    private static final int GARRISON_RANGE = 20;
    private static final int GARRISON_RANGE_STONE = 24;
    private static final int GARRISON_RANGE_BONUS_AGAINST = 8;

    public final WallPlan plan;
    private int tier = 0;  // 0 = palisade, 1 = stone

    /** live column set (refreshed on every structure change) */
    private final Map<Long, int[]> columnRange = new HashMap<>();  // x/z key -> {minY, maxY}

    /** lazy index of the palisade layout, used to count standing blocks during a turn-to-stone rebuild */
    private Map<Long, BuildingBlock> palisadeByPos = null;
    private int upgradeStartCount = -1;
    private boolean gateClosed = false;
    private int cannonReload = 0;
    private int cannonAimLeft = -1;
    private @Nullable LivingEntity cannonTarget = null;
    public float cannonYaw;          // turret facing
    public float cannonYawTarget;
    public long cannonShotAt = 0;

    public WallSegment(Level level, WallPlan plan, String ownerName) {
        super(level, plan.originPos(), Rotation.NONE, ownerName, plan.blocks(0), false);
        this.plan = plan;
        this.name = plan.gate ? gateName : plan.cannon ? cannonName : buildingName;
        this.ownerName = ownerName;
        this.icon = PALISADE_ICON;
        this.portraitBlock = plan.portraitBlock(0);
        this.foodCost = 0;
        this.woodCost = plan.palisadeWood();
        this.oreCost = plan.placeOre();
        this.cannonYaw = this.cannonYawTarget = yawTowards(-(plan.end.getZ() - plan.start.getZ()), plan.end.getX() - plan.start.getX());
        this.popSupply = 0;
        this.buildTimeModifier = 0.4F;   // long runs of wall with many sections: quick to place
        this.repairTimeModifier = 0.6F;
        this.fireThreshold = 0.0F;
        this.explodeChance = 0.1F;
        this.canAcceptResources = false;
        for (var block : blocks) {
            if (!this.startingBlockTypes.contains(block.getBlockState().getBlock())) {
                this.startingBlockTypes.add(block.getBlockState().getBlock());
            }
        }
        refreshColumns();
    }

    @Override
    public String getExtraData() {
        return this.plan.encode();
    }

    @Override
    public Faction getFaction() {
        return switch (this.plan.style) {
            case 1 -> Faction.MONSTERS;
            case 2 -> Faction.PIGLINS;
            default -> Faction.VILLAGERS;
        };
    }

    public int getTier() { return this.tier; }
    public boolean isStone() { return tier >= 1; }
    public boolean isGate() { return plan.gate; }

    @Override
    public float getMeleeDamageMult() {
        // While turning to stone the lower stone multiplier already applies, even though tier is
        // still 0.
        return (tier < 1 && !isRebuilding()) ? PALISADE_MELEE_MULT : STONE_MELEE_MULT;
    }

    /* ---------- column bookkeeping ---------- */

    private void refreshColumns() {
        // Each planned column starts as {ground, ground+1}, and its top is then raised to the
        // highest current block in that column. Blocks outside the planned columns are ignored, so
        // the range never grows sideways. This must run after every structure change or the
        // position and garrison checks go stale.
        columnRange.clear();
        var cols = plan.columns();
        for (int i = 0; i < cols.size(); i++)
            columnRange.put(WallPlan.key(cols.get(i).x(), cols.get(i).z()),
                    new int[]{plan.ground[i], plan.ground[i] + 1});
        for (var block : blocks) {
            int[] r = columnRange.get(WallPlan.key(block.getBlockPos().getX(), block.getBlockPos().getZ()));
            if (r != null) r[1] = Math.max(r[1], block.getBlockPos().getY());
        }
    }

    /** Is x/z the span of the wall (shared by palisades and wall blocks)? */
    public boolean isColumnOfWall(int x, int z) {
        return columnRange.containsKey(WallPlan.key(x, z));
    }

    @Override
    public boolean isPosInsideBuilding(BlockPos bp) {
        int[] r = columnRange.get(WallPlan.key(bp.getX(), bp.getZ()));
        return r != null && bp.getY() >= r[0] && bp.getY() <= r[1];
    }

    @Override
    public BlockPos getClosestGroundPos(BlockPos bpTarget, int radiusOffset) {
        // Searches every planned column's square neighbourhood, at least 1 block out, skipping any
        // x/z that is itself a wall column. The candidate y is that column's ground plus one. If
        // every cell is a wall column, the result falls back to the block above the origin.
        int r = Math.max(1, radiusOffset);
        BlockPos best = originPos.above();
        double bestDist = Double.MAX_VALUE;
        var cols = plan.columns();
        for (int i = 0; i < cols.size(); i++) {
            var c = cols.get(i);
            for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
                int x = c.x() + dx, z = c.z() + dz;
                if (columnRange.containsKey(WallPlan.key(x, z))) continue; // never a spot on the wall itself
                double ddx = x + 0.5 - bpTarget.getX(), ddz = z + 0.5 - bpTarget.getZ();
                // Height counts in the distance too, so on slopes a column at a similar height can
                // win over one that is closer only across the ground.
                double ddy = (plan.ground[i] + 1) - bpTarget.getY();
                double d = ddx * ddx + ddz * ddz + ddy * ddy;
                if (d < bestDist) {
                    bestDist = d;
                    best = new BlockPos(x, plan.ground[i] + 1, z);
                }
            }
        }
        return best;
    }

    /* ---------- build-clearing ---------- */

    /**
     * Clear positions for the wall run: everything ON the finished wall line is cleared all the way up;
     * the flanking strip only up to a few blocks of headroom, so a new wall's base can be tucked against
     * foliage without stripping the woods beside it.
     */
    public List<BlockPos> planClearing() {
        List<BlockPos> out = new ArrayList<>();
        Set<Long> done = new HashSet<>();
        var cols = plan.columns();
        for (int i = 0; i < cols.size(); i++) {
            var c = cols.get(i);
            int base = plan.ground[i] + 1;
            int top = columnRange.get(WallPlan.key(c.x(), c.z()))[1];
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                int x = c.x() + dx, z = c.z() + dz;
                boolean onLine = dx == 0 && dz == 0;
                // The wall line is scanned up to 24 blocks above its crown. The eight neighbours
                // are scanned only from the base to 3 blocks above it.
                int yTo = onLine ? top + 24 : base + 3; // crown + headroom above the line, a working strip beside it
                for (int y = base; y <= yTo; y++) {
                    var pos = new BlockPos(x, y, z);
                    var bs = level.getBlockState(pos);
                    // Air below or just above the crown is skipped, not stopped at, so gaps inside
                    // the wall's height do not end the scan early.
                    if (bs.isAir()) { if (y > top + 1) break; }     // open air ends a column once above the wall
                    else if (BuildingClearing.isVegetation(bs)) {
                        // A flanking cell that is itself a wall column is cleared only from its
                        // own centre pass. The done set stops one position being listed twice by
                        // overlapping neighbourhoods.
                        if ((onLine || !isColumnOfWall(x, z)) && done.add(pos.asLong())) out.add(pos);
                    } else if (y > top) break; // solid rock above the wall = a hilltop, not foliage
                }
            }
        }
        // cleared from the top down
        out.sort(Comparator.<BlockPos>comparingInt(p -> -p.getY()));
        return out;
    }

    /* ---------- upgrades ---------- */

    @Override
    public int getUpgradeLevel() {
        // 11 is reported only during the rebuild, so clients can tell "turning to stone" apart
        // from tier 0 and tier 1.
        return isRebuilding() ? 11 : tier; // 11 while turning to stone
    }

    /** apply an upgrade code: 10+ starts turning to stone, anything else sets the tier directly */
    public void applyCode(int code) {
        // Codes 10 and above start the stone rebuild and leave tier at 0 until onRebuildFinished
        // sets it to 1. A repeat code during a rebuild does not restart it. Lower codes are
        // clamped to 0..1, so -3 gives 0 and 5 gives 1, and the structure is swapped at once.
        if (code >= 10) { // turn palisade to stone: rebuild in the new tier
            if (!isRebuilding()) {
                tier = 0;
                startRebuild(new ArrayList<>(), plan.blocks(1));
            }
        }
        else {
            tier = Math.min(1, Math.max(0, code));
            setStructure(plan.blocks(tier)); // set instantly
        }
        afterStructureChange();
    }

    /** begin turning this palisade into a stone wall */
    public void startTurningToStone() {
        if (tier >= 1 || isRebuilding()) return;
        // Dropping the palisade index forces it to be rebuilt from the tier-0 layout on the next
        // count.
        palisadeByPos = null; // rebuilding owns the block sets from here
        upgradeStartCount = -1; // recaptured by shouldBeDestroyed on the first check
        startRebuild(new ArrayList<>(), plan.blocks(1));
        afterStructureChange();
        BuildingClientboundPacket.syncCapitolUpgrade(originPos, getUpgradeLevel());
        if (level instanceof ServerLevel serverLevel)
            serverLevel.playSound(null, centrePos, SoundEvents.STONE_PLACE, SoundSource.BLOCKS,
                    1.5F, 0.8F);
    }

    @Override
    protected void onRebuildFinished() {
        tier = 1;
        palisadeByPos = null;
        upgradeStartCount = -1;
        afterStructureChange();
        BuildingClientboundPacket.syncCapitolUpgrade(originPos, getUpgradeLevel());
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.playSound(null, centrePos, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 1.0F,
                    0.7F);
            serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            plan.portraitBlock(1).defaultBlockState()),
                    centrePos.getX() + 0.5D, maxCorner.getY() + 0.5D, centrePos.getZ() + 0.5D,
                    30, (maxCorner.getX() - minCorner.getX()) / 3.0D, 0.5D,
                    (maxCorner.getZ() - minCorner.getZ()) / 3.0D, 0.1D);
        }
    }

    private void afterStructureChange() {
        refreshColumns();
        // A rebuilding wall already shows the stone portrait and icon.
        boolean stone = tier >= 1 || isRebuilding();
        this.portraitBlock = plan.portraitBlock(stone ? 1 : 0);
        this.icon = stone ? ICON : PALISADE_ICON;
    }

    /* ---------- turn-to-stone: the wall is destroyed if half or more of its standing blocks are lost ---------- */

    @Override
    public boolean shouldBeDestroyed() {
        // Outside a turn-to-stone rebuild, and always on the client, the base rule applies
        // unchanged.
        if (!isRebuilding() || level.isClientSide())
            return super.shouldBeDestroyed();
        if (!level.getWorldBorder().isWithinBounds(centrePos))
            return true; // the wall lies outside the world border
        int standing = countStandingWhileTurningToStone();
        // A negative count means no baseline yet; startTurningToStone and onRebuildFinished reset
        // it to -1 so every rebuild captures its own.
        if (upgradeStartCount < 0) upgradeStartCount = standing;
        // Destroyed once half or fewer of the blocks counted at the first check still stand.
        // Example: 40 at the start means 20 standing destroys it. The baseline is taken lazily, so
        // it counts whatever already stood when the rebuild began.
        return standing <= upgradeStartCount * 0.5F;
    }

    private int countStandingWhileTurningToStone() {
        // Built on first use from the tier-0 layout and cleared whenever a rebuild starts or
        // finishes, so it never outlives one turn-to-stone.
        if (palisadeByPos == null) {
            palisadeByPos = new HashMap<>();
            for (BuildingBlock b : plan.blocks(0))
                palisadeByPos.put(b.getBlockPos().asLong(), b);
        }
        int n = 0;
        // A position counts once: either its stone block is placed, or, failing that, the palisade
        // block that was planned at the same position still stands. Positions only the stone plan
        // uses count only when stone is placed.
        for (var block : blocks) {
            if (block.isPlaced(level)) {
                n++; // a stone block
                continue;
            }
            BuildingBlock old = palisadeByPos.get(block.getBlockPos().asLong());
            if (old != null && old.isPlaced(level))
                n++; // this position still shows the palisade
        }
        return n;
    }

    /* ---------- gate ---------- */

    @Override
    public void tick(Level tickLevel) {
        super.tick(tickLevel);
        // The gate is re-evaluated every GATE_CHECK_TICKS ticks, on the server only.
        if (plan.gate && !tickLevel.isClientSide() && tickAge % GATE_CHECK_TICKS == 0)
            tickGate((ServerLevel) tickLevel);
        if (plan.cannon && !tickLevel.isClientSide())
            tickCannon((ServerLevel) tickLevel);
    }

    private void tickGate(ServerLevel serverLevel) {
        // A gate that is unbuilt, rebuilding or destroyed never shuts, and any portcullis blocks
        // it left are cleared.
        boolean usable = isBuilt && !isRebuilding() && !isDestroyedServerside; // demolished/rebuilding: gate stays open
        boolean shut = usable && isEnemyNearGate(serverLevel);
        // portcullis lowers by setting the whole opening to the tier grille; raises by clearing it
        // (only cells that are air/portcullis are touched, and never where a living entity stands)
        BlockState bars = plan.portcullis(tier);
        for (BlockPos ground : plan.gateOpening()) for (int dy = 1; dy <= plan.gateHeight(); dy++) {
            BlockPos p = ground.above(dy);
            if (!serverLevel.isLoaded(p)) continue;
            BlockState now = serverLevel.getBlockState(p);
            if (shut) {
                // Air is filled, and so is a grille of the other tier, which swaps it after an
                // upgrade. Any other block in the opening is left alone.
                if (now.isAir() || (isPortcullis(now) && now.getBlock() != bars.getBlock())) {
                    // A cell with a living entity inside stays open, so shutting never traps a
                    // unit inside the bars.
                    if (serverLevel.getEntitiesOfClass(LivingEntity.class, new AABB(p)).isEmpty())
                        // updateShape so the grille's connections match its neighbours
                        serverLevel.setBlock(p, Block.updateFromNeighbourShapes(bars, serverLevel, p), 3);
                }
            }
            else if (isPortcullis(now)) {
                serverLevel.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
            }
        }
        // Sound plays only when the open or shut state changes, not on every check.
        if (shut != gateClosed) {
            gateClosed = shut;
            BlockPos c = gateCentre();
            if (tier >= 1) serverLevel.playSound(null, c, shut ? SoundEvents.IRON_DOOR_CLOSE : SoundEvents.IRON_DOOR_OPEN,
                    SoundSource.BLOCKS, 1.5F, 0.6F);
            else serverLevel.playSound(null, c, shut ? SoundEvents.FENCE_GATE_CLOSE : SoundEvents.FENCE_GATE_OPEN,
                    SoundSource.BLOCKS, 1.5F, 0.7F);
        }
    }

    public boolean isGateClosed() { return gateClosed; }

    private static boolean isPortcullis(BlockState bs) {
        return bs.getBlock() instanceof IronBarsBlock || bs.getBlock() instanceof FenceBlock;
    }

    private BlockPos gateCentre() {
        List<BlockPos> opening = plan.gateOpening();
        // The middle entry of the opening, one block up. With no opening it falls back to
        // centrePos.
        return opening.isEmpty() ? centrePos : opening.get(opening.size() / 2).above();
    }

    private boolean isEnemyNearGate(ServerLevel serverLevel) {
        BlockPos c = gateCentre();
        AABB box = new AABB(c).inflate(GATE_WATCH_RANGE, 5.0D, GATE_WATCH_RANGE);
        for (Mob mob : serverLevel.getEntitiesOfClass(Mob.class, box)) {
            if (!(mob instanceof Unit unit) || !mob.isAlive()) continue;
            String other = unit.getOwnerName();
            // Units with no owner, the same owner, or a friendly or peaceful owner never shut the
            // gate.
            if (other != null && !other.isEmpty() && !other.equals(ownerName)
                    && !NationUtil.isFriendlyOrPeaceful(serverLevel, ownerName, other))
                return true;
        }
        return false;
    }

    /** raise the portcullis: the opening is simply cleared */
    private void openGate(ServerLevel serverLevel) {
        for (BlockPos ground : plan.gateOpening()) for (int dy = 1; dy <= plan.gateHeight(); dy++) {
            BlockPos p = ground.above(dy);
            if (serverLevel.isLoaded(p) && isPortcullis(serverLevel.getBlockState(p)))
                serverLevel.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Override
    public void destroy(ServerLevel serverLevel) {
        // The opening is cleared first, so leftover bars do not stay in the world after the wall
        // is gone.
        if (plan.gate) openGate(serverLevel);
        super.destroy(serverLevel);
    }

    /* ---------- bastion cannon: autonomous anti-infantry on the parapet ---------- */

    /** minecraft yaw (degrees) that points at +dx, +dz (south is +z) */
    public static float yawTowards(double dx, double dz) {
        // atan2 gives the mathematical angle from +x, and 90 is subtracted to turn it into
        // Minecraft yaw. Example: dx=0, dz=1 (south) gives 90-90=0. The constructor passes (-dz,
        // dx) of the run, which faces the cannon at right angles to the wall line.
        return (float) (Math.atan2(dz, dx) * 180D / Math.PI) - 90.0F;
    }

    /** the block the cannon stands on: the highest non-air block of the bastion column,
        more than three blocks above its ground. */
    public @Nullable BlockPos cannonFloor() {
        if (!plan.cannon) return null;
        BlockPos c = plan.bastionCentre();
        int[] r = columnRange.get(WallPlan.key(c.getX(), c.getZ()));
        if (r == null) return null;
        // Searches from the column top down to ground+4. A column with nothing solid that high has
        // no floor, and the cannon stays idle.
        for (int y = r[1]; y > r[0] + 3; y--) {
            BlockPos p = new BlockPos(c.getX(), y, c.getZ());
            if (!level.getBlockState(p).isAir()) return p;
        }
        return null;
    }

    private void tickCannon(ServerLevel serverLevel) {
        if (!isBuilt || isRebuilding() || isDestroyedServerside) {
            cannonTarget = null;
            cannonAimLeft = -1;
            return;
        }
        // Reload counts down even while aiming, so aim ticks overlap with reload time.
        if (cannonReload > 0) cannonReload--;
        // Once locked on, the cannon does not rescan. The shot fires when the aim counter reaches
        // exactly 0, and -1 means idle.
        if (cannonAimLeft > 0) {
            if (--cannonAimLeft == 0) fireCannon(serverLevel);
            return;
        }
        // Scans only every CANNON_LOOK_TICKS ticks, and only once reload has run out.
        if (cannonReload > 0 || tickAge % CANNON_LOOK_TICKS != 0) return;
        BlockPos floor = cannonFloor();
        if (floor == null) return;
        Vec3 from = Vec3.atBottomCenterOf(floor.above());
        LivingEntity target = nearestCannonTarget(serverLevel, from);
        if (target == null) return;
        // acquire: the turret locks on, then the shot fires after the aim time
        cannonTarget = target;
        cannonAimLeft = CANNON_AIM_TICKS;
        WallCannonClientboundPacket.aim(originPos, target.getX(), target.getZ(), false);
    }

    /** can the cannon engage this entity */
    private boolean isCannonTarget(ServerLevel serverLevel, LivingEntity le, Vec3 from) {
        if (!(le instanceof Unit unit) || !le.isAlive() || le.isRemoved()) return false;
        String other = unit.getOwnerName();
        if (other == null || other.isEmpty() || other.equals(ownerName)
                || NationUtil.isFriendlyOrPeaceful(serverLevel, ownerName, other)
                || !NationUtil.canHarm(serverLevel, ownerName, le)) return false;
        double dx = le.getX() - from.x, dz = le.getZ() - from.z;
        double d2 = dx * dx + dz * dz;
        // Only horizontal distance is checked, so a target 5 to 30 blocks out across the ground
        // qualifies whatever its height. The scan box limits height to plus or minus 24.
        return d2 <= CANNON_RANGE * CANNON_RANGE && d2 >= CANNON_MIN_RANGE * CANNON_MIN_RANGE;
    }

    private @Nullable LivingEntity nearestCannonTarget(ServerLevel serverLevel, Vec3 from) {
        AABB box = new AABB(from, from).inflate(CANNON_RANGE, 24.0D, CANNON_RANGE);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (Mob mob : serverLevel.getEntitiesOfClass(Mob.class, box)) {
            if (!isCannonTarget(serverLevel, mob, from)) continue;
            // Choosing the target uses full 3D distance, while the range test uses horizontal
            // distance only.
            double d = mob.distanceToSqr(from);
            if (d < bestDist) {
                bestDist = d;
                best = mob;
            }
        }
        return best;
    }

    /** loose one shot: a deliberately wide spread around any target, so it is an area deterrent, not a precision piece */
    private void fireCannon(ServerLevel serverLevel) {
        LivingEntity target = cannonTarget;
        cannonTarget = null;
        BlockPos floor = cannonFloor();
        if (floor == null) return;
        Vec3 base = Vec3.atBottomCenterOf(floor.above());
        // The target is checked again at fire time because it may have died, moved out of range,
        // or turned friendly during the 12 aim ticks.
        if (target == null || !isCannonTarget(serverLevel, target, base)) {
            cannonReload = 5; // aim fell through (target died / walked off): eat a beat and let the next scan decide
            return;
        }
        Vec3 goal = new Vec3(target.getX(), target.getY() + target.getBbHeight() * 0.3D, target.getZ());
        // muzzle sits out from the floor block, in the target direction
        double hx = goal.x - base.x, hz = goal.z - base.z;
        // The 0.01 floor avoids dividing by zero when the target stands directly above the floor
        // block.
        double h = Math.max(0.01D, Math.sqrt(hx * hx + hz * hz));
        Vec3 muzzle = new Vec3(base.x + hx / h * MUZZLE_OUT, floor.getY() + MUZZLE_HEIGHT,
                base.z + hz / h * MUZZLE_OUT);
        double dist = muzzle.distanceTo(goal);
        // misses: crude aim - the longer the shot, the wilder the spread
        double spread = 0.35D + dist * 0.03D;
        Vec3 aim = goal.add((serverLevel.getRandom().nextDouble() - 0.5D) * spread, 0.0D,
                (serverLevel.getRandom().nextDouble() - 0.5D) * spread);
        // Example: 20 blocks gives 12+18=30 ticks. Since 12+0.9·dist is always at least 12, the 10
        // floor never applies.
        int flightTicks = (int) Math.max(10.0D, 12.0D + dist * 0.9D);
        aim = CannonballEntity.leadTarget(target, aim, flightTicks); // crude cannon: leads moving targets, still misses
        boolean stone = tier >= 1;
        CannonballEntity ball = CannonballEntity.create(serverLevel, null, ownerName,
                stone ? CANNON_DAMAGE_STONE : CANNON_DAMAGE, CANNON_SPLASH, CANNON_BUILDING_DAMAGE, 1.1F);
        ball.setPos(muzzle.x, muzzle.y, muzzle.z);
        // crude cannon: short range and a visible lob, never a line shot
        ball.setDeltaMovement(CannonballEntity.solveLaunchVelocity(muzzle, aim, flightTicks));
        serverLevel.addFreshEntity(ball);
        // Reload starts only when a shot is actually fired. A shot that fell through sets 5 ticks
        // instead.
        cannonReload = stone ? CANNON_RELOAD_TICKS_STONE : CANNON_RELOAD_TICKS;
        serverLevel.playSound(null, muzzle.x, muzzle.y, muzzle.z, SoundEvents.GENERIC_EXPLODE,
                SoundSource.BLOCKS, 1.6F, 1.3F + serverLevel.getRandom().nextFloat() * 0.2F);
        Vec3 dir = new Vec3(hx / h, 0.0D, hz / h);
        serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, muzzle.x + dir.x * 0.4D, muzzle.y,
                muzzle.z + dir.z * 0.4D, 10, 0.2D, 0.15D, 0.2D, 0.03D);
        serverLevel.sendParticles(ParticleTypes.FLAME, muzzle.x + dir.x * 0.4D, muzzle.y,
                muzzle.z + dir.z * 0.4D, 5, 0.05D, 0.05D, 0.05D, 0.02D);
        WallCannonClientboundPacket.aim(originPos, aim.x, aim.z, true); // tell clients the shot was fired
    }

    /** does this wall carry a bastion cannon */
    public boolean hasCannon() { return plan.cannon; }

    /* ---------- garrison ---------- */

    @Override
    public int getAttackRange() {
        return tier >= 1 ? GARRISON_RANGE_STONE : GARRISON_RANGE;
    }

    @Override
    public int getExternalAttackRangeBonus() {
        return GARRISON_RANGE_BONUS_AGAINST;
    }

    @Override
    public boolean isFull() {
        return GarrisonableBuilding.getNumOccupants(this) >= MAX_OCCUPANTS;
    }

    @Override
    public boolean isGarrisonPos(BlockPos onPos) {
        if (onPos.getX() < minCorner.getX() || onPos.getX() > maxCorner.getX()
                || onPos.getZ() < minCorner.getZ() || onPos.getZ() > maxCorner.getZ()) return false;
        int[] r = columnRange.get(WallPlan.key(onPos.getX(), onPos.getZ()));
        // Only the top two block levels of a column count, and only when they are more than 3
        // above its ground, so low columns never hold a garrison.
        return r != null && onPos.getY() >= r[1] - 1 && onPos.getY() <= r[1] && onPos.getY() >= r[0] + 3;
    }

    /** Where the garrison stands: a tower at either end, else beside the cannon, else the plain column nearest the middle. */
    private BlockPos standingSpot() {
        BlockPos centre = null;
        if (plan.startTower) centre = plan.start;
        else if (plan.endTower) centre = plan.end;
        // pre-v2 plans: nudge one block along +x
        if (centre != null && plan.version < 2) centre = centre.offset(1, 0, 0);
        if (centre == null && plan.cannon) centre = plan.bastionCentre().offset(1, 0, 0); // beside the cannon
        if (centre == null) {
            // plain column nearest the middle of the run, skipping merlons and the gate
            var cols = plan.columns();
            int mid = plan.steps() / 2, bestDist = Integer.MAX_VALUE;
            for (var c : cols) {
                // Only kind-0 columns without a merlon and outside the gate steps can hold the
                // garrison.
                if (c.kind() != 0 || WallPlan.hasMerlon(c.x(), c.z()) || plan.isGateStep(c.step()))
                    continue;
                int d = Math.abs(c.step() - mid);
                if (d < bestDist) {
                    bestDist = d;
                    centre = new BlockPos(c.x(), 0, c.z());
                }
            }
        }
        if (centre == null) return originPos.above(3);
        int[] r = columnRange.get(WallPlan.key(centre.getX(), centre.getZ()));
        // The garrison stands one block above the column top. An unknown column falls back to 3
        // above the origin.
        return r == null ? originPos.above(3) : new BlockPos(centre.getX(), r[1] + 1, centre.getZ());
    }

    @Override
    public BlockPos getEntryPosition() {
        return standingSpot().subtract(originPos);
    }

    @Override
    public BlockPos getExitPosition() {
        BlockPos spot = standingSpot();
        // a step toward the owner's capitol, then the nearest open ground
        BlockPos toward = spot;
        Building home = null;
        for (var b : level.isClientSide() ? BuildingClientEvents.getBuildings() : BuildingServerEvents.getBuildings())
            if (b.isCapitol && b.ownerName.equals(ownerName)) { home = b; break; }
        if (home != null) {
            double dx = home.centrePos.getX() - spot.getX(), dz = home.centrePos.getZ() - spot.getZ();
            double len = Math.sqrt(dx * dx + dz * dz);
            // Steps 3 blocks toward the first capitol of this owner found. With no capitol, or one
            // within 0.5 block, the standing spot itself is used.
            if (len > 0.5) toward = BlockPos.containing(spot.getX() + dx / len * 3, spot.getY(), spot.getZ() + dz / len * 3);
        }
        return getClosestGroundPos(toward, 1).subtract(originPos);
    }

    /** Returns the wall's minY-maxY for a x/z column of the plan, or null. */
    public int[] getColumnRange(int x, int z) {
        return columnRange.get(WallPlan.key(x, z));
    }
}
