/*
 * Keeps the client's list of buildings in step with server packets, ticks them, and drives the
 * placing of a new building. onPacket creates, updates, upgrades or removes buildings, or refills
 * a production queue, finding each building by its origin position. onClientTick clears all state
 * when the level changes, and otherwise ticks each building and drops selections that are no
 * longer in the list. While a building class is armed by setBuildingToPlace, getBuildingOriginPos
 * centres its footprint over the ground block under the cursor, isBuildingPlacementValid checks
 * that spot, and onMousePress sends the placement request along with the selected workers.
 */
package com.britenix.reignofnether.building;

import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.forge.client.event.ScreenEvent;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.unit.Relationship;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

import org.jspecify.annotations.Nullable;

/**
 * The client's copy of every building (kept by BuildingClientboundPacket and ticked here), the
 * building the player is placing, and the placement checks for it.
 */
public class BuildingClientEvents {
    // SDL mouse buttons
    private static final int LEFT = 1;
    private static final int RIGHT = 3;

    /**
     * Copy-on-write, so a loop over it works on a snapshot even if a packet adds or removes a
     * building during the loop; getBuildingAt returns the first building whose origin matches.
     */
    private static final List<Building> buildings = new CopyOnWriteArrayList<>();
    private static final List<Building> selectedBuildings = new ArrayList<>();
    /**
     * Null means nothing is armed; it is cleared by a right click, by a placement without shift,
     * and by leaving the world.
     */
    private static @Nullable Class<? extends Building> buildingToPlace = null;
    private static Rotation buildingRotation = Rotation.NONE;
    /**
     * Compared by identity on each tick to notice a world change.
     */
    private static @Nullable Level buildingsLevel = null;

    public static List<Building> getBuildings() {
        return buildings;
    }

    public static List<Building> getSelectedBuildings() {
        return selectedBuildings;
    }

    /** The building under the cursor, or null. */
    public static @Nullable Building getPreselectedBuilding() {
        BlockPos bp = CursorClientEvents.getPreselectedBlockPos();
        return bp == null ? null : BuildingUtils.findBuilding(true, bp);
    }

    public static void setBuildingToPlace(@Nullable Class<? extends Building> building) {
        buildingToPlace = building;
        // Arming a building always starts it unrotated.
        buildingRotation = Rotation.NONE;
    }

    public static @Nullable Class<? extends Building> getBuildingToPlace() {
        return buildingToPlace;
    }

    private static String getPlayerName() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? "" : mc.player.getName().getString();
    }

    /** The structure of the building being placed, turned as it would be, relative to its origin. */
    private static ArrayList<BuildingBlock> getRotatedRelativeBlocks() {
        Minecraft mc = Minecraft.getInstance();
        if (buildingToPlace == null || mc.level == null)
            return new ArrayList<>();
        // Rotating about BlockPos.ZERO keeps the positions relative; the result is empty when
        // nothing is armed or no level is loaded.
        return BuildingUtils.getAbsoluteBlockData(BuildingUtils.getRelativeBlockData(buildingToPlace, mc.level),
                mc.level, BlockPos.ZERO, buildingRotation);
    }

    /** The origin that puts the building being placed on top of this ground block, centred on it. */
    public static BlockPos getBuildingOriginPos(BlockPos ground) {
        List<BuildingBlock> rel = getRotatedRelativeBlocks();
        if (rel.isEmpty())
            return ground.above();
        // No top bound is tracked, because only the lowest layer decides the height.
        int x0 = Integer.MAX_VALUE, z0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE;
        int x1 = Integer.MIN_VALUE, z1 = Integer.MIN_VALUE;
        for (BuildingBlock b : rel) {
            BlockPos p = b.getBlockPos();
            x0 = Math.min(x0, p.getX()); y0 = Math.min(y0, p.getY()); z0 = Math.min(z0, p.getZ());
            x1 = Math.max(x1, p.getX()); z1 = Math.max(z1, p.getZ());
        }
        // Integer division centres the footprint: for x from 0 to 4, z from 0 to 2 and y0 0,
        // ground (10,64,20) gives origin (8,65,19). The lowest layer then sits one above the
        // ground.
        return new BlockPos(ground.getX() - (x0 + x1) / 2, ground.getY() + 1 - y0, ground.getZ() - (z0 + z1) / 2);
    }

    /** Whether the building being placed fits at that origin. */
    public static boolean isBuildingPlacementValid(BlockPos originPos) {
        Minecraft mc = Minecraft.getInstance();
        if (buildingToPlace == null || mc.level == null)
            return false;
        List<BuildingBlock> abs = new ArrayList<>();
        for (BuildingBlock b : getRotatedRelativeBlocks())
            abs.add(new BuildingBlock(b.getBlockPos().offset(originPos), b.getBlockState()));
        return BuildingUtils.isPlacementValid(mc.level, buildings, abs);
    }

    /** The local player owns a built building of that name. */
    public static boolean hasFinishedBuilding(String buildingName) {
        // Only buildings that are built count, matched by name and by the local player's name.
        String player = getPlayerName();
        for (Building b : buildings)
            if (b.isBuilt && b.name.equals(buildingName) && b.ownerName.equals(player))
                return true;
        return false;
    }

    public static Relationship getPlayerToBuildingRelationship(Building building) {
        String player = getPlayerName();
        // With no player loaded, every building is neutral.
        if (player.isEmpty())
            return Relationship.NEUTRAL;
        if (building.ownerName.equals(player))
            return Relationship.OWNED;
        // The checks run in order: owned, then friendly or peaceful, then whether the building can
        // be harmed; one that is neither friendly nor harmable is neutral.
        if (NationUtil.isFriendlyOrPeaceful(building.getLevel(), player, building.ownerName))
            return Relationship.FRIENDLY;
        if (!NationUtil.canHarmBuilding(building.getLevel(), player, building.ownerName))
            return Relationship.NEUTRAL;
        return Relationship.HOSTILE;
    }

    private static @Nullable Building getBuildingAt(BlockPos originPos) {
        for (Building b : buildings)
            if (b.originPos.equals(originPos))
                return b;
        return null;
    }

    private static void setBuilt(Building b, boolean isBuilt) {
        // Only the change from unbuilt to built sets the flag and calls onBuilt, so repeated
        // packets call it once; a false value never clears isBuilt.
        if (isBuilt && !b.isBuilt) {
            b.isBuilt = true;
            b.onBuilt();
        }
    }

    /** Applies a capitol's upgrade code, or a wall's tier code. */
    private static void applyCode(Building b, int code) {
        if (b instanceof UpgradableCapitol uc) {
            uc.getCapitolUpgrade().applyCode(code);
        } else {
            try {
                // getMethod finds only a public applyCode(int). When there is none, or the call
                // itself throws (wrapped as InvocationTargetException), the code is silently
                // dropped.
                b.getClass().getMethod("applyCode", int.class).invoke(b, code);
            } catch (ReflectiveOperationException ignored) {
                // a building without upgrades
            }
        }
    }

    static void onPacket(BuildingClientboundPacket p) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null)
            return;
        // Every action finds its building by p.pos before branching.
        Building b = getBuildingAt(p.pos);
        switch (p.action) {
            case PLACE -> {
                // A PLACE for an origin already known updates that building instead of adding a
                // duplicate.
                if (b == null) {
                    b = BuildingUtils.makeBuilding(p.name, mc.level, p.pos, p.rotation, p.ownerName, p.extraData);
                    if (b == null)
                        return;
                    buildings.add(b);
                    // Recorded so the next tick does not treat the level as new and clear the
                    // list.
                    buildingsLevel = mc.level;
                }
                b.ownerName = p.ownerName;
                if (p.upgradeCode != 0)
                    applyCode(b, p.upgradeCode);
                // For PLACE and SYNC, number is the count of blocks placed; for CAPITOL_UPGRADE it
                // carries the upgrade code.
                b.setBlocksPlaced(p.number);
                setBuilt(b, p.isBuilt);
            }
            case SYNC -> {
                // A SYNC never creates a building.
                if (b == null)
                    return;
                b.ownerName = p.ownerName;
                b.setBlocksPlaced(p.number);
                setBuilt(b, p.isBuilt);
            }
            case CAPITOL_UPGRADE -> {
                if (b != null)
                    applyCode(b, p.number);
            }
            case DESTROY -> {
                if (b != null) {
                    buildings.remove(b);
                    // Also removed from the selection at once, before the next tick prunes it.
                    selectedBuildings.remove(b);
                }
            }
            case PRODUCTION_QUEUE -> {
                if (!(b instanceof ProductionBuilding pb))
                    return;
                // The queue is rebuilt from names each time; names for which makeItem returns null
                // are dropped, and only the head takes the server's remaining ticks.
                pb.productionQueue.clear();
                for (String name : p.items) {
                    ProductionItem item = ProductionBuilding.makeItem(pb, name);
                    if (item != null)
                        pb.productionQueue.add(item);
                }
                if (!pb.productionQueue.isEmpty())
                    pb.productionQueue.get(0).ticksLeft = p.headTicksLeft;
            }
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent evt) {
        if (evt.phase != TickEvent.Phase.END)
            return;
        Minecraft mc = Minecraft.getInstance();
        // a new world (or none): the old copies are gone
        if (mc.level == null || mc.level != buildingsLevel) {
            buildings.clear();
            selectedBuildings.clear();
            buildingsLevel = mc.level;
            if (mc.level == null)
                buildingToPlace = null;
            return;
        }
        for (Building b : buildings)
            b.tick(mc.level);
        // Removes selected buildings that are no longer in the list.
        selectedBuildings.removeIf(b -> !buildings.contains(b));
    }

    /** Left click puts the armed building down with the selected workers (shift keeps it armed); right click disarms. */
    @SubscribeEvent
    public static void onMousePress(ScreenEvent.MouseButtonPressed.Post evt) {
        if (buildingToPlace == null)
            return;
        if (evt.getButton() == RIGHT) {
            buildingToPlace = null;
            return;
        }
        BlockPos ground = CursorClientEvents.getBlockAt(evt.getMouseX(), evt.getMouseY());
        // Ground is null when the cursor is over no block; middle and other buttons do nothing.
        if (evt.getButton() != LEFT || ground == null)
            return;
        BlockPos origin = getBuildingOriginPos(ground);
        if (!isBuildingPlacementValid(origin))
            return;
        // Sends the ids of the selected worker units only; the array may be empty.
        int[] builders = UnitClientEvents.getSelectedUnits().stream()
                .filter(e -> e instanceof WorkerUnit).mapToInt(Entity::getId).toArray();
        // With shift held, the placement is sent as queued and the building stays armed for
        // another placement.
        boolean queue = Keybindings.shiftMod.isDown();
        BuildingServerboundPacket.placeBuilding(BuildingUtils.getBuildingName(buildingToPlace), origin,
                buildingRotation, getPlayerName(), builders, queue);
        if (!queue)
            buildingToPlace = null;
    }
}
