/*
 * Keeps the client's view of units. Each client tick rebuilds the list of living unit entities
 * from the level and drops dead or removed ones from the selection and preselection. Orders go to
 * the server under the local player's name, either for the whole selection or for given unit ids.
 * The getters return the live lists, so a caller that changes one changes the shared state.
 */
package com.britenix.reignofnether.unit;

import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.packets.UnitActionServerboundPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/** Client side of units: every unit the client sees, the selection, and sending orders for it. */
public class UnitClientEvents {

    private static final List<LivingEntity> allUnits = new ArrayList<>();
    private static final List<LivingEntity> selectedUnits = new ArrayList<>();
    private static final List<LivingEntity> preselectedUnits = new ArrayList<>();

    public static List<LivingEntity> getAllUnits() {
        return allUnits;
    }

    public static List<LivingEntity> getSelectedUnits() {
        return selectedUnits;
    }

    public static List<LivingEntity> getPreselectedUnits() {
        return preselectedUnits;
    }

    /**
     * Takes only Unit entities, and each one at most once.
     */
    public static void addSelectedUnit(LivingEntity entity) {
        if (entity instanceof Unit && !selectedUnits.contains(entity))
            selectedUnits.add(entity);
    }

    public static void clearSelectedUnits() {
        selectedUnits.clear();
    }

    /**
     * Empty when no player exists yet, so orders sent then carry an empty name.
     */
    private static String getPlayerName() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? "" : mc.player.getName().getString();
    }

    public static Relationship getPlayerToEntityRelationship(Entity entity) {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded, every entity counts as neutral.
        if (mc.level == null)
            return Relationship.NEUTRAL;
        return UnitServerEvents.getRelationship(mc.level, getPlayerName(), entity);
    }

    // ===== orders =====

    /** The action for the whole selection, e.g. a self-cast ability. */
    public static void sendUnitCommand(UnitAction action) {
        if (selectedUnits.isEmpty())
            return;
        int[] ids = selectedUnits.stream().mapToInt(Entity::getId).toArray();
        // The target id is -1 and the position is the block position of the first selected unit;
        // ids follow selection order.
        sendUnitCommandManual(action, -1, ids, selectedUnits.get(0).blockPosition());
    }

    public static void sendUnitCommandManual(UnitAction action, int targetUnitId, int[] unitIds, @Nullable BlockPos pos) {
        // Every manual order goes out under the local player's name, with the last two arguments
        // fixed.
        UnitActionServerboundPacket.sendToServer(getPlayerName(), action, targetUnitId, unitIds, pos,
                new BlockPos(0, 0, 0), false);
    }

    public static void sendUnitCommandManual(UnitAction action, int targetUnitId, int[] unitIds) {
        // Same as the overload above, with a null position.
        sendUnitCommandManual(action, targetUnitId, unitIds, null);
    }

    // ===== events =====

    /** The unit list is read off the client level every tick; dead units leave the selection. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent evt) {
        if (evt.phase != TickEvent.Phase.END)
            return;
        Minecraft mc = Minecraft.getInstance();
        // Cleared before the level check, so no stale units remain after leaving a world.
        allUnits.clear();
        if (mc.level == null) {
            selectedUnits.clear();
            preselectedUnits.clear();
            return;
        }
        // Lists only entities that are both a Unit and a LivingEntity and are still alive.
        for (Entity e : mc.level.entitiesForRendering())
            if (e instanceof Unit && e instanceof LivingEntity le && le.isAlive())
                allUnits.add(le);
        selectedUnits.removeIf(e -> !e.isAlive() || e.isRemoved());
        preselectedUnits.removeIf(e -> !e.isAlive() || e.isRemoved());
    }
}
