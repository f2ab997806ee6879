/*
 * Runs a building's production queue on server and client. On the server, startProductionItem
 * accepts a request only if the building is built and not destroyed, the item name is known,
 * canQueue passes, the owner can afford all three resources and population has room. It then
 * charges the full cost and appends the item, and cancelProductionItem removes an entry and
 * refunds it in full. Each server tick advances only the head item, scaled by getProductionSpeed.
 * When the head finishes, its onComplete runs (the shown items call produceUnit) and the head is
 * removed. Every queue change on the server is followed by syncProductionQueue, and between syncs
 * the client only counts the head's remaining ticks down.
 */
package com.britenix.reignofnether.building;

import com.britenix.reignofnether.building.buildings.villagers.TownCentre;
import com.britenix.reignofnether.hud.Button;
import com.britenix.reignofnether.resources.ResourceName;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientboundPacket;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

import org.jspecify.annotations.Nullable;

/** A building with a production queue: items are paid when queued, made one at a time, and spawn their unit. */
public abstract class ProductionBuilding extends Building {

    // the items of other packages, by the name their buttons send; one not in the build can't be queued
    private static final Map<String, String> ITEM_CLASSES = Map.of(
            "Cannon", "com.britenix.reignofnether.unit.units.nations.CannonProd",
            "Flagship", "com.britenix.reignofnether.unit.units.nations.FlagshipProd",
            "Spy", "com.britenix.reignofnether.unit.units.nations.SpyProd",
            "Transport Ship", "com.britenix.reignofnether.unit.units.nations.TransportShipProd",
            "Warship", "com.britenix.reignofnether.unit.units.nations.WarshipProd",
            "Hero", "com.britenix.reignofnether.unit.units.heroes.HeroProd",
            "Sulfur Cube", "com.britenix.reignofnether.unit.units.villagers.SulfurCubeProd",
            "Zombie Villager", "com.britenix.reignofnether.building.buildings.monsters.Mausoleum$ZombieVillagerProd",
            "Grunt", "com.britenix.reignofnether.building.buildings.piglins.CentralPortal$GruntProd");

    /**
     * The capitols shown add their start buttons here only when built on the client side, so on
     * the server this list stays empty for them.
     */
    public List<Button> productionButtons = new ArrayList<>();
    /**
     * Index 0 is the item in progress and only it advances in tick; later entries wait their turn.
     * Each entry has already been paid for, and its popCost counts toward getPopulationUsed.
     */
    public final List<ProductionItem> productionQueue = new ArrayList<>();
    /**
     * Rally target used by produceUnit when no live rallyPointEntity is set; null means new units
     * are spawned but given no move order.
     */
    public @Nullable BlockPos rallyPoint = null;
    /**
     * Takes precedence over rallyPoint in produceUnit, where new units get a FOLLOW order for it
     * instead of a MOVE.
     */
    public @Nullable LivingEntity rallyPointEntity = null;

    public ProductionBuilding(Level level, BlockPos originPos, Rotation rotation, String ownerName,
                              ArrayList<BuildingBlock> blocks, boolean isCapitol) {
        super(level, originPos, rotation, ownerName, blocks, isCapitol);
    }

    public @Nullable BlockPos getRallyPoint() {
        return rallyPoint;
    }

    public @Nullable LivingEntity getRallyPointEntity() {
        // A dead or removed entity is dropped here, so produceUnit falls back to rallyPoint
        // instead of following a corpse.
        if (rallyPointEntity != null && (!rallyPointEntity.isAlive() || rallyPointEntity.isRemoved()))
            rallyPointEntity = null;
        return rallyPointEntity;
    }

    /** A new item of that name for this building, or null if no such item is in the build. */
    public static @Nullable ProductionItem makeItem(ProductionBuilding building, String itemName) {
        // The Villager item is built directly through the imported TownCentre class. Every other
        // name goes through ITEM_CLASSES and reflection.
        if (TownCentre.VillagerProd.itemName.equals(itemName))
            return new TownCentre.VillagerProd(building);
        String cls = ITEM_CLASSES.get(itemName);
        if (cls == null)
            return null;
        try {
            // The named class needs a public constructor taking one ProductionBuilding. A class
            // missing from the build, a missing constructor, a throwing constructor or a failing
            // class initialiser all end in null, which startProductionItem treats as an unknown
            // item.
            return (ProductionItem) Class.forName(cls).getConstructor(ProductionBuilding.class).newInstance(building);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    /** Population the owner's built buildings supply. */
    public static int getPopulationSupply(String ownerName) {
        // Only finished buildings count, so a capitol still under construction adds no supply yet.
        int supply = 0;
        for (Building b : BuildingServerEvents.getBuildings())
            if (b.isBuilt && b.ownerName.equals(ownerName))
                supply += b.popSupply;
        return supply;
    }

    /** Population the owner's units and queued items take. */
    public static int getPopulationUsed(ServerLevel level, String ownerName) {
        // Queued items are added on top of the live units, so queueing reserves population before
        // the unit exists and several queued items can't together exceed the cap.
        int used = UnitServerEvents.getCurrentPopulation(level, ownerName);
        for (Building b : BuildingServerEvents.getBuildings())
            if (b instanceof ProductionBuilding pb && b.ownerName.equals(ownerName))
                for (ProductionItem item : pb.productionQueue)
                    used += item.popCost;
        return used;
    }

    /**
     * Server: queues the named item if the owner can pay for it (else warns the owner which
     * resources are short) and has population room. True when queued.
     */
    public static boolean startProductionItem(ProductionBuilding building, String itemName, BlockPos pos) {
        // Requests reaching a client-side building, an unfinished one or one already destroyed are
        // refused before anything is charged.
        if (!(building.getLevel() instanceof ServerLevel level) || !building.isBuilt || building.isDestroyedServerside)
            return false;
        ProductionItem item = makeItem(building, itemName);
        // canQueue runs before the affordability checks, so a refused item neither warns about
        // resources nor charges them.
        if (item == null || !item.canQueue(building.ownerName))
            return false;
        String owner = building.ownerName;
        // All three resources are checked before anything is subtracted, so a shortfall in one
        // leaves the others untouched. The warning gets each flag so it can name every short
        // resource at once.
        boolean food = ResourcesServerEvents.canAfford(owner, ResourceName.FOOD, item.foodCost);
        boolean wood = ResourcesServerEvents.canAfford(owner, ResourceName.WOOD, item.woodCost);
        boolean ore = ResourcesServerEvents.canAfford(owner, ResourceName.ORE, item.oreCost);
        if (!food || !wood || !ore) {
            ResourcesClientboundPacket.warnInsufficientResources(owner, food, wood, ore);
            return false;
        }
        // Worked example: used 14, popCost 1, supply 15 gives 15 > 15, which is false, so the item
        // is allowed. With used 15 the sum is 16 > 15 and it is refused. Items with popCost 0 skip
        // this check even when the owner is already over the cap.
        if (item.popCost > 0 && getPopulationUsed(level, owner) + item.popCost > getPopulationSupply(owner)) {
            // An owner not online gets no message, but the request is still refused.
            ServerPlayer player = level.getServer().getPlayerList().getPlayerByName(owner);
            if (player != null)
                player.sendOverlayMessage(Component.translatable("hud.reignofnether.population_cap")
                        .withStyle(ChatFormatting.RED));
            return false;
        }
        // Negative amounts subtract the full cost now. Refunds in cancelProductionItem add the
        // same amounts back.
        ResourcesServerEvents.addSubtractResources(new Resources(owner, -item.foodCost, -item.woodCost, -item.oreCost));
        building.productionQueue.add(item);
        BuildingClientboundPacket.syncProductionQueue(building);
        return true;
    }

    /**
     * Server: takes the named item out of the queue and refunds it: the one in progress if first,
     * else the last queued one of that name.
     */
    public static boolean cancelProductionItem(ProductionBuilding building, String itemName, BlockPos pos, boolean first) {
        // With first true only the head can match. Otherwise the search runs from the end down to
        // index 1, so the item in progress is never taken this way. For example, the queue
        // [Villager, Villager, Villager] with first false removes index 2.
        List<ProductionItem> queue = building.productionQueue;
        ProductionItem found = null;
        if (first) {
            if (!queue.isEmpty() && queue.get(0).getItemName().equals(itemName))
                found = queue.get(0);
        } else {
            for (int i = queue.size() - 1; i >= 1; i--)
                if (queue.get(i).getItemName().equals(itemName)) {
                    found = queue.get(i);
                    break;
                }
        }
        if (found == null)
            return false;
        queue.remove(found);
        // The refund is the full cost whatever progress the item had made.
        ResourcesServerEvents.addSubtractResources(new Resources(building.ownerName,
                found.foodCost, found.woodCost, found.oreCost));
        BuildingClientboundPacket.syncProductionQueue(building);
        return true;
    }

    /** Server: creates the unit beside the building (inside it if spawnIndoors) and sends it to the rally point. */
    public @Nullable Entity produceUnit(ServerLevel level, EntityType<? extends Unit> entityType, String ownerName,
                                        boolean spawnIndoors) {
        // A null from create leaves the caller without a unit; the ProductionItem is still
        // reported finished by tick and removed.
        Entity entity = entityType.create(level, EntitySpawnReason.TRIGGERED);
        if (entity == null)
            return null;
        LivingEntity rallyEntity = getRallyPointEntity();
        BlockPos rally = getRallyPoint();
        // The target is the rally entity's block, else the rally point, else a point 3 blocks past
        // the building's far Z edge at the centre's X and Y. For example, centre (10,64,10) and
        // maxCorner z 14 give (10,64,17).
        BlockPos toward = rallyEntity != null ? rallyEntity.blockPosition()
                : rally != null ? rally : new BlockPos(centrePos.getX(), centrePos.getY(), maxCorner.getZ() + 3);
        // Indoor units appear one block above the centre; others at whatever ground position
        // getClosestGroundPos gives for the target.
        BlockPos spawn = spawnIndoors ? centrePos.above() : getClosestGroundPos(toward, 1);
        // The 0.5 offsets put the unit in the middle of the block rather than on its corner.
        entity.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        level.addFreshEntity(entity);
        // The cast holds because entityType is typed to Unit subclasses. Owner and equipment are
        // set only after the entity is added to the level.
        Unit unit = (Unit) entity;
        unit.setOwnerName(ownerName);
        unit.setupEquipmentAndUpgradesServer();
        if (rallyEntity != null)
            UnitServerEvents.addActionItem(ownerName, UnitAction.FOLLOW, rallyEntity.getId(),
                    new int[]{entity.getId()}, rallyEntity.blockPosition(), BlockPos.ZERO);
        else if (rally != null)
            UnitServerEvents.addActionItem(ownerName, UnitAction.MOVE, -1,
                    new int[]{entity.getId()}, rally, BlockPos.ZERO);
        return entity;
    }

    /** Capitols produce faster with each level. */
    public float getProductionSpeed() {
        // Non-capitol buildings always produce at speed 1.0; capitols take the multiplier of their
        // current CapitolUpgrade.
        return this instanceof UpgradableCapitol uc ? uc.getCapitolUpgrade().getProductionSpeedMult() : 1.0f;
    }

    @Override
    public void tick(Level tickLevel) {
        super.tick(tickLevel);
        // Production pauses while the building is unfinished and costs nothing while the queue is
        // empty.
        if (!isBuilt || productionQueue.isEmpty())
            return;
        ProductionItem head = productionQueue.get(0);
        if (tickLevel.isClientSide()) {
            // only the progress shows here; the server's queue sync takes a finished item out
            head.ticksLeft = Math.max(1, head.ticksLeft - getProductionSpeed());
            return;
        }
        // onComplete runs inside head.tick, so the item is still at the head of the queue while
        // its unit spawns and is removed only afterwards.
        if (head.tick(tickLevel, getProductionSpeed())) {
            productionQueue.remove(head);
            BuildingClientboundPacket.syncProductionQueue(this);
        }
    }

    @Override
    public void destroy(ServerLevel serverLevel) {
        // Queued items are dropped without any refund before the base destroy runs.
        productionQueue.clear();
        super.destroy(serverLevel);
    }
}
