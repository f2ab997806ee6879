/*
 * Shipyard is a production building that turns out ships and launches them onto nearby water
 * instead of at its centre. The client gets three ship production buttons and a build button gated
 * on a capitol or a cheat. On the server, produceUnit first asks findLaunchSpot for the nearest
 * surface-water cell outside the footprint. A cell qualifies only if it is within LAUNCH_RANGE and
 * sits inside a 3x3 patch of open water; the search is built from getWaterSurfaceY, isOpenWater,
 * isFreeAbove and isWater. When a spot exists and the unit is a ShipUnit, it is placed there
 * facing away from the yard, given a splash, and sent a delayed follow or move order. Otherwise
 * the superclass spawn handles it.
 */
package com.britenix.reignofnether.building.buildings.nations;

import com.britenix.reignofnether.building.BuildingBlock;
import com.britenix.reignofnether.building.BuildingBlockData;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.building.ProductionBuilding;
import com.britenix.reignofnether.compat.Compat;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.research.ResearchClient;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.ResourceCosts;
import com.britenix.reignofnether.unit.units.nations.FlagshipProd;
import com.britenix.reignofnether.unit.units.nations.TransportShipProd;
import com.britenix.reignofnether.unit.units.nations.WarshipProd;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;

import org.jspecify.annotations.Nullable;

public class Shipyard extends ProductionBuilding {

    public static final String buildingName = "Shipyard";
    public static final String structureName = "shipyard";

    /**
     * The same object fills the cost fields in the constructor and the formatted cost line in the
     * build-button tooltip.
     */
    public static final ResourceCost cost = ResourceCost.Building(0, 250, 100, 0);
    public static final Identifier ICON = Identifier.fromNamespaceAndPath(
            "reignofnether", "textures/icons/blocks/shipyard.png");

    // Units built here launch onto water up to this many blocks away from the
    // building footprint
    public static final int LAUNCH_RANGE = 5;

    public Shipyard(Level level, BlockPos originPos, Rotation rotation, String ownerName) {
        // The "shipyard" structure blocks are placed for this origin and rotation before the
        // superclass stores them.
        super(level, originPos, rotation, ownerName, BuildingUtils.getAbsoluteBlockData(
                        getRelativeBlockData(level),
                        level, originPos, rotation),
                false);
        this.name = Shipyard.buildingName;
        this.ownerName = ownerName;

        this.portraitBlock = Blocks.DARK_OAK_PLANKS;
        this.icon = Shipyard.ICON;

        this.foodCost = Shipyard.cost.food;
        this.woodCost = Shipyard.cost.wood;
        this.oreCost = Shipyard.cost.ore;
        this.popSupply = Shipyard.cost.population;
        this.buildTimeModifier = 1.0F;
        this.startingBlockTypes.add(Blocks.STONE_BRICKS);
        this.startingBlockTypes.add(Blocks.SPRUCE_PLANKS);

        // The start buttons exist only on the client; Arrays.asList gives a fixed-size list.
        if (level.isClientSide()) {
            this.productionButtons = Arrays.asList(
                    TransportShipProd.getStartButton(this, Keybindings.keyQ),
                    WarshipProd.getStartButton(this, Keybindings.keyW),
                    FlagshipProd.getStartButton(this, Keybindings.keyE)
            );
        }
    }

    @Override
    public Faction getFaction() {
        return NationUtil.getFaction(this.level, this.ownerName);
    }

    public static ArrayList<BuildingBlock> getRelativeBlockData(LevelAccessor level) {
        return BuildingBlockData.getBuildingBlocks(Shipyard.structureName, level);
    }

    /** Requires the faction's capitol (any capitol building qualifies). */
    private static boolean hasCapitol() {
        // Unlike Mint's version, the cheat is not checked here; the build button ORs it in.
        return BuildingClientEvents.hasFinishedBuilding("Town Centre") ||
                BuildingClientEvents.hasFinishedBuilding("Mausoleum") ||
                BuildingClientEvents.hasFinishedBuilding("Central Portal");
    }

    public static AbilityButton getBuildButton(Keybinding hotkey) {
        // Placement goes straight to setBuildingToPlace, with no per-owner limit like Mint's.
        return new AbilityButton(
                "Shipyard",
                Shipyard.ICON,
                hotkey,
                () -> BuildingClientEvents.getBuildingToPlace() == Shipyard.class,
                () -> false,
                () -> hasCapitol() || ResearchClient.hasCheat("modifythephasevariance"),
                () -> BuildingClientEvents.setBuildingToPlace(Shipyard.class),
                null,
                List.of(
                        net.minecraft.util.FormattedCharSequence.forward(net.minecraft.client.resources.language.I18n.get("buildings.nations.reignofnether.shipyard"), Style.EMPTY.withBold(true)),
                        ResourceCosts.getFormattedCost(Shipyard.cost),
                        net.minecraft.util.FormattedCharSequence.forward("", Style.EMPTY),
                        net.minecraft.util.FormattedCharSequence.forward(net.minecraft.client.resources.language.I18n.get("buildings.nations.reignofnether.shipyard.tooltip1"), Style.EMPTY),
                        net.minecraft.util.FormattedCharSequence.forward(net.minecraft.client.resources.language.I18n.get("buildings.nations.reignofnether.shipyard.tooltip2"), Style.EMPTY),
                        net.minecraft.util.FormattedCharSequence.forward(net.minecraft.client.resources.language.I18n.get("buildings.nations.reignofnether.shipyard.tooltip3"), Style.EMPTY)
                ),
                null
        );
    }

    // -- Ship launching ----------------------------------------------------

    /**
     * The nearest open-water spot (surface Y): water with a free block above,
     * surrounded by a 3x3 patch of the same, within LAUNCH_RANGE of the building
     * footprint but outside it.
     */
    public static @Nullable BlockPos findLaunchSpot(net.minecraft.world.level.Level level,
                                                    int minX, int maxX, int minZ, int maxZ, int surfaceY) {
        // The scan covers the footprint grown by LAUNCH_RANGE on every side, so the reach is a
        // square: a corner cell with dx=dz=5 (distance 50) still qualifies.
        BlockPos best = null;
        int bestDist = Integer.MAX_VALUE;
        for (int x = minX - LAUNCH_RANGE; x <= maxX + LAUNCH_RANGE; x++)
            for (int z = minZ - LAUNCH_RANGE; z <= maxZ + LAUNCH_RANGE; z++) {
                // The per-axis gap to the footprint edge is zero inside its span. For a footprint
                // spanning x 10..20, both x=7 and x=23 give dx=3.
                int dx = x < minX ? minX - x : Math.max(0, x - maxX);
                int dz = z < minZ ? minZ - z : Math.max(0, z - maxZ);
                if (dx == 0 && dz == 0) continue; // inside the footprint
                int dist = dx * dx + dz * dz;
                // World lookups are skipped unless a cell is strictly nearer. On a tie the first
                // cell found wins, which is the lowest x and then the lowest z.
                if (dist >= bestDist) continue;
                // Integer.MIN_VALUE is the marker for "no surface water in this column".
                int y = getWaterSurfaceY(level, x, z, surfaceY);
                if (y == Integer.MIN_VALUE || !isOpenWater(level, x, y, z)) continue;
                best = new BlockPos(x, y, z);
                bestDist = dist;
            }
        return best;
    }

    private static boolean isWater(net.minecraft.world.level.Level level, BlockPos pos) {
        return level.getFluidState(pos).is(FluidTags.WATER);
    }

    private static boolean isFreeAbove(net.minecraft.world.level.Level level, BlockPos pos) {
        // The cell above must be non-water and have no collision shape, so the cell being tested
        // is the top of the water column, and air counts as free.
        var shape = level.getBlockState(pos.above()).getCollisionShape(level, pos.above());
        return !isWater(level, pos.above()) && shape.isEmpty();
    }

    /** Y of the water surface in column (x, z), scanning near groundY; MIN_VALUE if none. */
    private static int getWaterSurfaceY(net.minecraft.world.level.Level level, int x, int z, int groundY) {
        // Five levels are scanned from groundY+1 down to groundY-3, top first, so the highest
        // qualifying surface is returned.
        for (int y = groundY + 1; y >= groundY - 3; y--)
            if (isWater(level, new BlockPos(x, y, z)) && isFreeAbove(level, new BlockPos(x, y, z)))
                return y;
        return Integer.MIN_VALUE;
    }

    /** True if a 3x3 patch of open water around (x, y, z) is free above — a
     *  navigability sanity check so ships don't launch into coastal nooks. */
    private static boolean isOpenWater(net.minecraft.world.level.Level level, int x, int y, int z) {
        // All nine cells must be water at the same y with free space above, so a spot needs at
        // least a 3x3 open water surface.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos pos = new BlockPos(x + dx, y, z + dz);
                if (!isWater(level, pos) || !isFreeAbove(level, pos)) return false;
            }
        return true;
    }

    public @Nullable BlockPos findLaunchSpot() {
        // surfaceY is one below the footprint's base, so columns are scanned from the base level
        // down to four blocks below it.
        return findLaunchSpot(this.level, this.minCorner.getX(), this.maxCorner.getX(),
                this.minCorner.getZ(), this.maxCorner.getZ(), this.minCorner.getY() - 1);
    }

    /** Overrides production to place ships on the water instead of at the dry centre. */
    @Override
    public net.minecraft.world.entity.Entity produceUnit(net.minecraft.server.level.ServerLevel level,
                                                         net.minecraft.world.entity.EntityType<? extends com.britenix.reignofnether.unit.interfaces.Unit> entityType,
                                                         String ownerName, boolean spawnIndoors) {
        BlockPos launch = findLaunchSpot();
        // Build the entity ourselves to know its type before it touches the world
        var probe = entityType.create(level, net.minecraft.world.entity.EntitySpawnReason.TRIGGERED);
        if (launch == null || !(probe instanceof com.britenix.reignofnether.unit.units.nations.ShipUnit ship)) {
            if (probe != null) probe.discard();
            return super.produceUnit(level, entityType, ownerName, spawnIndoors); // no launch spot or not a ship: normal spawn
        }
        // Face the ship away from the shipyard (out toward the open water)
        double awayX = launch.getX() + 0.5 - (this.centrePos.getX() + 0.5);
        double awayZ = launch.getZ() + 0.5 - (this.centrePos.getZ() + 0.5);
        // atan2 gives the angle measured from +X; subtracting 90 turns it into Minecraft yaw,
        // where 0 faces +Z. For a spot due +X of the centre, atan2 is 0 and yaw is -90, which
        // faces +X.
        float yaw = (float) Math.toDegrees(Math.atan2(awayZ, awayX)) - 90F;
        // The ship is centred in the water block and raised 0.6 above that block's base.
        ship.snapTo(launch.getX() + 0.5, launch.getY() + 0.6, launch.getZ() + 0.5, yaw, 0);
        ship.setYBodyRot(yaw);
        ship.setYHeadRot(yaw);
        // Owner and equipment are set only after the entity has joined the world.
        level.addFreshEntity(ship);
        ship.setOwnerName(ownerName);
        ship.setupEquipmentAndUpgradesServer();

        // Fifty splash particles spread 1.2 blocks horizontally above the launch cell, together
        // with a splash sound.
        level.sendParticles(ParticleTypes.SPLASH, launch.getX() + 0.5, launch.getY() + 1, launch.getZ() + 0.5,
                50, 1.2D, 0.2D, 1.2D, 0.3D);
        level.playSound(null, launch, SoundEvents.GENERIC_SPLASH, SoundSource.NEUTRAL, 1.5F, 0.7F);

        // Rally: follow the rally entity if one is set, else move to the rally
        // point, else move 6 blocks further out past the launch spot. The order
        // is issued after a short delay.
        LivingEntity rallyEntity = getRallyPointEntity();
        // The fallback runs only when neither a rally point nor a rally entity is set. For
        // example, awayX=3 and awayZ=4 give len 5 and an offset of (4, 0, 5), about six blocks
        // further out. The 0.01 floor on len prevents division by zero.
        BlockPos rally = getRallyPoint();
        if (rally == null && rallyEntity == null) {
            double len = Math.max(0.01, Math.sqrt(awayX * awayX + awayZ * awayZ));
            rally = Compat.offset(launch,
                    Math.round(awayX / len * 6.0), 0.0, Math.round(awayZ / len * 6.0));
        }
        // This copy is needed because rally is reassigned above, and a lambda may only capture
        // effectively final locals.
        BlockPos moveTarget = rally;
        // The rally entity and move target are fixed now, but the follow position is read from
        // rallyEntity only when the delayed order runs.
        com.britenix.reignofnether.util.Later.onServer(500, () -> {
            // FOLLOW targets the rally entity's id, while MOVE passes -1 as the target id and uses
            // moveTarget. Both orders apply to just this ship.
            if (rallyEntity != null)
                com.britenix.reignofnether.unit.UnitServerEvents.addActionItem(
                        this.ownerName, com.britenix.reignofnether.unit.UnitAction.FOLLOW, rallyEntity.getId(),
                        new int[]{ship.getId()}, rallyEntity.blockPosition(), new BlockPos(0, 0, 0));
            else
                com.britenix.reignofnether.unit.UnitServerEvents.addActionItem(
                        this.ownerName, com.britenix.reignofnether.unit.UnitAction.MOVE, -1,
                        new int[]{ship.getId()}, moveTarget, new BlockPos(0, 0, 0));
        });
        // The ship is returned to the caller, just as the fallback path returns the superclass's
        // spawned entity.
        return ship;
    }
}
