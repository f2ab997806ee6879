package com.britenix.reignofnether.unitcontrol;

import com.britenix.reignofnether.unit.interfaces.Unit;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import com.britenix.reignofnether.forge.event.entity.living.LivingHurtEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;

/**
 * Handles server-side events for unit control system.
 */
public class UnitControlServerEvents {
    
    /**
     * Notifies the owning player when one of their controllable units is damaged by an attacker.
     */
    @SubscribeEvent
    public static void onUnitDamaged(LivingHurtEvent evt) {
        // Only the server side handles this event; client copies of the event return at once.
        if (evt.getEntity().level().isClientSide()) return;
        
        // Only process if the damaged entity is a unit
        if (!(evt.getEntity() instanceof Unit unit)) return;
        
        LivingEntity damagedUnit = evt.getEntity();
        
        // Skip environmental damage
        if (evt.getSource().is(DamageTypeTags.IS_FIRE)) return;
        // These five built-in damage sources are skipped by identity, not by type.
        if (evt.getSource() == damagedUnit.damageSources().inWall()) return;
        if (evt.getSource() == damagedUnit.damageSources().drown()) return;
        if (evt.getSource() == damagedUnit.damageSources().fellOutOfWorld()) return;
        if (evt.getSource() == damagedUnit.damageSources().fall()) return;
        if (evt.getSource() == damagedUnit.damageSources().cramming()) return;
        
        // Only process damage that has an attacker
        if (evt.getSource().getEntity() == null) return;
        
        String ownerName = unit.getOwnerName();
        if (ownerName == null || ownerName.isEmpty()) return;
        
        // Get the owning player
        MinecraftServer server = evt.getEntity().getServer();
        if (server == null) return;
        
        // The owner is found by name; if that player is offline nothing is sent.
        ServerPlayer ownerPlayer = server.getPlayerList().getPlayerByName(ownerName);
        if (ownerPlayer == null) return;
        
        // Only show notifications for units that player could potentially control
        if (!UnitControlManager.canControlUnit(damagedUnit)) return;
        
        // Show client notification that a unit is taking damage
        UnitControlClientboundPacket.sendControlNotification(ownerPlayer, damagedUnit);
    }
}
