package com.britenix.reignofnether.unitcontrol;

import com.britenix.reignofnether.unit.interfaces.Unit;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Handles server-side events for unit control system.
 */
public class UnitControlServerEvents {
    
    /**
     * Notifies the owning player when one of their controllable units is damaged by an attacker.
     */
    @SubscribeEvent
    public static void onUnitDamaged(LivingDamageEvent evt) {
        // Only the server side handles this event; client copies of the event return at once.
        if (evt.getEntity().m_9236_().m_5776_()) return;
        
        // Only process if the damaged entity is a unit
        if (!(evt.getEntity() instanceof Unit unit)) return;
        
        LivingEntity damagedUnit = evt.getEntity();
        
        // Skip environmental damage
        if (evt.getSource().m_269533_(DamageTypeTags.f_268549_)) return;
        // These five built-in damage sources are skipped by identity, not by type.
        if (evt.getSource() == damagedUnit.m_269291_().m_269064_()) return;
        if (evt.getSource() == damagedUnit.m_269291_().m_269318_()) return;
        if (evt.getSource() == damagedUnit.m_269291_().m_287287_()) return;
        if (evt.getSource() == damagedUnit.m_269291_().m_269555_()) return;
        if (evt.getSource() == damagedUnit.m_269291_().m_269325_()) return;
        
        // Only process damage that has an attacker
        if (evt.getSource().m_7639_() == null) return;
        
        String ownerName = unit.getOwnerName();
        if (ownerName == null || ownerName.isEmpty()) return;
        
        // Get the owning player
        MinecraftServer server = evt.getEntity().m_20194_();
        if (server == null) return;
        
        // The owner is found by name; if that player is offline nothing is sent.
        ServerPlayer ownerPlayer = server.m_6846_().m_11255_(ownerName);
        if (ownerPlayer == null) return;
        
        // Only show notifications for units that player could potentially control
        if (!UnitControlManager.canControlUnit(damagedUnit)) return;
        
        // Show client notification that a unit is taking damage
        UnitControlClientboundPacket.sendControlNotification(ownerPlayer, damagedUnit);
    }
}
