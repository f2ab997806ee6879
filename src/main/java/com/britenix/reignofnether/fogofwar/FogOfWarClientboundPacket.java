/*
 * Carries one of two fog messages from server to client, in a fixed layout of action, flag, entity
 * id and owner name, with all four written for both actions. The static helpers build and send the
 * packet, the buffer constructor and encode mirror each other, and handle applies the effect on
 * the client. SET_ENABLED switches the client's fog; REVEAL goes to every client, but only the
 * client whose player name equals ownerName acts on it.
 */
package com.britenix.reignofnether.fogofwar;

import com.britenix.reignofnether.forge.api.distmarker.Dist;
import com.britenix.reignofnether.forge.fml.DistExecutor;
import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.forge.network.PacketDistributor;
import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.FriendlyByteBuf;

import org.jspecify.annotations.Nullable;

// server -> client: the fog switch, and a ranged attacker briefly revealed to its target's owner
public class FogOfWarClientboundPacket {
    /**
     * writeEnum sends the constant's ordinal, so both sides must declare these constants in the
     * same order.
     */
    public enum Action { SET_ENABLED, REVEAL }

    // ticks a revealed attacker stays visible
    public static final int REVEAL_TICKS = 100;

    private final Action action;
    private final boolean value;
    private final int entityId;
    // REVEAL: only this player's client takes it
    private final String ownerName;

    public static void setEnabled(boolean enabled, @Nullable ServerPlayer onlyTo) {
        // SET_ENABLED only needs the flag; the id and name are still filled in because encode
        // always writes them.
        FogOfWarClientboundPacket packet = new FogOfWarClientboundPacket(Action.SET_ENABLED, enabled, 0, "");
        // A null target sends the packet to every player; otherwise it goes to that one player.
        if (onlyTo != null)
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> onlyTo), packet);
        else
            PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), packet);
    }

    public static void revealRangedUnit(String ownerName, int entityId) {
        // Sent to everyone; handle filters by player name on each client.
        PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
                new FogOfWarClientboundPacket(Action.REVEAL, false, entityId, ownerName));
    }

    public FogOfWarClientboundPacket(Action action, boolean value, int entityId, String ownerName) {
        this.action = action;
        this.value = value;
        this.entityId = entityId;
        this.ownerName = ownerName;
    }

    /**
     * Must read the fields in exactly the order encode writes them.
     */
    public FogOfWarClientboundPacket(FriendlyByteBuf buffer) {
        this.action = buffer.readEnum(Action.class);
        this.value = buffer.readBoolean();
        this.entityId = buffer.readInt();
        this.ownerName = buffer.readUtf();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeEnum(action);
        buffer.writeBoolean(value);
        buffer.writeInt(entityId);
        buffer.writeUtf(ownerName);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // The effect runs inside the queued task and only on the client side; a REVEAL whose name
        // does not match the local player, or that arrives with no player, does nothing.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (action == Action.SET_ENABLED)
                FogOfWarClientEvents.setEnabled(value);
            else if (Minecraft.getInstance().player != null
                    && Minecraft.getInstance().player.getName().getString().equals(ownerName))
                FogOfWarClientEvents.revealEntity(entityId, REVEAL_TICKS);
        }));
        // Marked handled for both actions, whether or not anything was applied.
        ctx.get().setPacketHandled(true);
        return true;
    }
}
