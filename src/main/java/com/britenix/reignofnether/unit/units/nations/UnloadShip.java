/*
 * An ability that moves a ship's passengers ashore. On the server, use walks a copy of the
 * passenger list and finds a distinct dry spot for each passenger with findLandSpot. It then
 * dismounts the passenger, teleports it there and turns it to face away from the ship. It stops at
 * the first passenger for which no spot remains. If nobody was moved, the owner gets an overlay
 * message. findLandNear runs the same search for a single dismount, with an empty set of used
 * spots.
 */
package com.britenix.reignofnether.unit.units.nations;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.nation.NationServerEvents;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class UnloadShip extends Ability {

    /** How far around the ship to look for somewhere to put the passengers ashore. */
    public static final int SEARCH_RADIUS = 7;

    /**
     * The ship whose passengers are unloaded; the button's availability check also reads its
     * passenger list.
     */
    private final ShipUnit ship;

    public UnloadShip(ShipUnit ship) {
        super(UnitAction.EJECT, ship.level(), 0, 0, 0, false);
        this.ship = ship;
    }

    @Override
    public AbilityButton getButton(Keybinding hotkey) {
        // Pressing the button sends an EJECT unit command, one supplier is true only while the
        // ship has passengers, and the third tooltip line receives CAPACITY as its format
        // argument.
        return new AbilityButton(
                "Unload",
                Identifier.fromNamespaceAndPath("reignofnether","textures/icons/items/unload.png"),
                hotkey,
                () -> CursorClientEvents.getLeftClickAction() == UnitAction.EJECT,
                () -> false,
                () -> !ship.getPassengers().isEmpty(),
                () -> UnitClientEvents.sendUnitCommand(UnitAction.EJECT),
                null,
                List.of(
                        FormattedCharSequence.forward(I18n.get("abilities.nations.reignofnether.unload"), Style.EMPTY.withBold(true)),
                        FormattedCharSequence.forward(I18n.get("abilities.nations.reignofnether.unload.tooltip1"), Style.EMPTY),
                        FormattedCharSequence.forward(I18n.get("abilities.nations.reignofnether.unload.tooltip2", TransportShipUnit.CAPACITY), Style.EMPTY)
                ),
                this
        );
    }

    @Override
    public void use(Level level, Unit unitUsing, BlockPos targetBp) {
        // Clients do nothing, and an empty ship returns without sending the no-shore message.
        if (level.isClientSide() || ship.getPassengers().isEmpty())
            return;
        Set<BlockPos> used = new HashSet<>();
        boolean anyUnloaded = false;
        // The loop iterates over a copy because stopRiding removes the passenger from the live
        // list.
        for (Entity passenger : new ArrayList<>(ship.getPassengers())) {
            // The used set gives each passenger a different block; once the search fails, the
            // remaining passengers stay aboard.
            BlockPos spot = findLandSpot(ship, used);
            if (spot == null)
                break;
            used.add(spot);
            passenger.stopRiding();
            // Adding 0.5 centres the passenger on the block's X and Z.
            passenger.teleportTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
            if (passenger instanceof LivingEntity le) {
                // atan2 of the offset from ship to spot, converted to degrees minus 90, gives
                // Minecraft yaw. A spot due +X of the ship gives 0 - 90 = -90, which faces +X,
                // away from the ship.
                float yaw = (float) Math.toDegrees(Math.atan2(spot.getZ() + 0.5 - ship.getZ(),
                        spot.getX() + 0.5 - ship.getX())) - 90;
                le.setYRot(yaw);
                le.yBodyRot = yaw;
                le.yHeadRot = yaw;
            }
            anyUnloaded = true;
        }
        // The message is sent only if no passenger could be moved at all.
        if (!anyUnloaded) {
            ServerPlayer player = NationServerEvents.getPlayer(ship.getOwnerName());
            if (player != null)
                player.sendOverlayMessage(Component.translatable("abilities.nations.reignofnether.unload.no_shore"));
        }
    }

    /**
     * Finds a dry landing spot near the ship for a passenger, or null if there is none.
     */
    public static @Nullable Vec3 findLandNear(ShipUnit ship, LivingEntity passenger) {
        // A fresh empty set is used, so separate single dismounts can be given the same spot.
        BlockPos spot = findLandSpot(ship, new HashSet<>());
        return spot == null ? null : new Vec3(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
    }

    /**
     * Finds a dry, block-free ground position within {@link #SEARCH_RADIUS} of the ship that isn't
     * in {@code used} (spots already earmarked for earlier passengers this pass). Standing-in-water
     * candidates are rejected outright.
     */
    private static @Nullable BlockPos findLandSpot(ShipUnit ship, Set<BlockPos> used) {
        Level level = ship.level();
        BlockPos centre = ship.blockPosition();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // Scans a square of radius 7 clipped to a circle, keeping the horizontally nearest column
        // that holds a valid spot.
        for (int dx = -SEARCH_RADIUS; dx <= SEARCH_RADIUS; dx++) {
            for (int dz = -SEARCH_RADIUS; dz <= SEARCH_RADIUS; dz++) {
                double dist = dx * dx + dz * dz;
                // Columns no nearer than the current best are skipped, and ties keep the first one
                // found. After a hit at distance 2, a column at distance 4 is never checked.
                if (dist > SEARCH_RADIUS * SEARCH_RADIUS || dist >= bestDist)
                    continue;
                // Heights are tried from 3 above down to 2 below the ship, so the highest valid
                // spot in a column wins.
                for (int dy = 3; dy >= -2; dy--) {
                    BlockPos feet = centre.offset(dx, dy, dz);
                    if (used.contains(feet))
                        continue;
                    BlockPos below = feet.below();
                    // A valid spot needs a block below whose top face is sturdy, no water in the
                    // block below or at the feet, and empty collision at both feet and head
                    // height.
                    if (level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                            && !level.getFluidState(below).is(FluidTags.WATER)
                            && !level.getFluidState(feet).is(FluidTags.WATER)
                            && level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                            && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()) {
                        best = feet;
                        bestDist = dist;
                        // The break leaves only this column; the outer loops go on looking for a
                        // nearer one.
                        break;
                    }
                }
            }
        }
        return best;
    }
}
