/*
 * Carries unit-control messages from the server to one player's client. A sender helper builds a
 * packet with a type, an entity id and a position, toBytes serialises it, the buffer constructor
 * rebuilds it on the client, and handle dispatches on the type inside queued client work. A
 * notification goes to the client event code, which shows the TAB prompt only when orthoview is on
 * and no unit is already controlled. A release drops any client-side control.
 */
package com.britenix.reignofnether.unitcontrol;

import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.forge.network.PacketDistributor;

public class UnitControlClientboundPacket {

    /**
     * CONTROL_UPDATE is never built by the senders here, and handle acknowledges it without doing
     * anything.
     */
    public enum PacketType {
        CONTROL_NOTIFICATION,
        CONTROL_UPDATE,
        CONTROL_RELEASE
    }

    private final PacketType type;
    private final int unitId;
    private final double unitX;
    private final double unitY;
    private final double unitZ;

    public UnitControlClientboundPacket(PacketType type, int unitId, double unitX, double unitY, double unitZ) {
        this.type = type;
        this.unitId = unitId;
        this.unitX = unitX;
        this.unitY = unitY;
        this.unitZ = unitZ;
    }

    /**
     * Fields must be read in exactly the order toBytes writes them: the enum, the int id, then
     * three doubles. A mismatch shifts every later field.
     */
    public UnitControlClientboundPacket(FriendlyByteBuf buf) {
        this.type = buf.readEnum(PacketType.class);
        this.unitId = buf.readInt();
        this.unitX = buf.readDouble();
        this.unitY = buf.readDouble();
        this.unitZ = buf.readDouble();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeEnum(this.type);
        buf.writeInt(this.unitId);
        buf.writeDouble(this.unitX);
        buf.writeDouble(this.unitY);
        buf.writeDouble(this.unitZ);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        AtomicBoolean success = new AtomicBoolean(false);
        // This runs on the client's main thread, where entities and the local player can be
        // touched.
        context.enqueueWork(() -> {
            switch (this.type) {
                case CONTROL_NOTIFICATION -> {
                    UnitControlClientEvents.handleControlNotification(this.unitId, this.unitX, this.unitY, this.unitZ);
                    success.set(true);
                }
                case CONTROL_UPDATE -> {
                    // No client-side handling
                    success.set(true);
                }
                case CONTROL_RELEASE -> {
                    UnitControlManager.forceReleaseControl();
                    success.set(true);
                }
            }
        });
        context.setPacketHandled(success.get());
        return success.get();
    }

    public static void sendControlNotification(ServerPlayer player, LivingEntity unit) {
        UnitControlClientboundPacket packet = new UnitControlClientboundPacket(
                PacketType.CONTROL_NOTIFICATION,
                unit.getId(), // entity ID
                unit.getX(), // x
                unit.getY(), // y
                unit.getZ()  // z
        );
        // Only the given player receives the packet, not every client tracking the unit.
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void sendForceRelease(ServerPlayer player) {
        UnitControlClientboundPacket packet = new UnitControlClientboundPacket(
                PacketType.CONTROL_RELEASE,
                -1, 0, 0, 0
        );
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }
}
