/*
 * Asks the server to link the sending player to the unit with the given entity id. On the server,
 * the id is looked up in the sender's level and passed to UnitControlManager. The manager records
 * the pairing only for a living Unit that is also a Mob and whose owner name resolves to this same
 * player. Later movement packets from that player then drive the recorded unit.
 */
package com.britenix.reignofnether.unitcontrol;

import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import com.britenix.reignofnether.forge.network.NetworkEvent;

/**
 * Network packet sent from client to server when a player takes control of a unit.
 */
public class UnitControlTakeControlPacket {
    private final int unitId;
    
    public UnitControlTakeControlPacket(int unitId) {
        this.unitId = unitId;
    }
    
    public UnitControlTakeControlPacket(FriendlyByteBuf buf) {
        this.unitId = buf.readInt();
    }
    
    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(unitId);
    }
    
    public boolean handle(Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> {
            // Server-side handling when player tries to take control
            ServerPlayer player = ctx.getSender();
            if (player != null && player.level() != null) {
                // Entity ids are looked up in the sender's current level. An id that is not found
                // there, or that names a non-living entity, is ignored and no reply is sent.
                Entity entity = player.level().getEntity(unitId);
                if (entity instanceof LivingEntity livingEntity) {
                    // The result is discarded, and a failed check leaves any earlier pairing for
                    // this player unchanged.
                    UnitControlManager.onPlayerTakesControl(player, livingEntity);
                }
            }
        });
        ctx.setPacketHandled(true);
        return true;
    }
    
    public static void sendToServer(int unitId) {
        UnitControlTakeControlPacket packet = new UnitControlTakeControlPacket(unitId);
        PacketHandler.INSTANCE.sendToServer(packet);
    }
}
