/*
 * Single clientbound packet for four astral sync actions: essence per owner, ascended units, dash
 * charges and a full reset. Every packet carries all five fields, and fields an action does not
 * use are sent as zero or an empty string. The static senders broadcast to every player, except
 * the essence overload and setAscended, which can target a single player. On the client, handle
 * applies the action to AstralState or AstralClientEvents.
 */
package com.britenix.reignofnether.astral;

import com.britenix.reignofnether.forge.api.distmarker.Dist;
import com.britenix.reignofnether.forge.fml.DistExecutor;
import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.forge.network.PacketDistributor;
import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

public class AstralClientboundPacket {

    /**
     * The enum is written through writeEnum, so adding or reordering constants changes what a
     * given encoded value decodes to.
     */
    public enum Action { ESSENCE, ASCENDED, DASH, RESET }

    private final Action action;
    private final String ownerName;
    private final int entityId;
    private final int count;
    /**
     * Holds the essence amount for ESSENCE and the recharge ticks for DASH.
     */
    private final float value;

    // --- senders ---

    public static void syncEssence(String owner, float value) {
        PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
                new AstralClientboundPacket(Action.ESSENCE, owner, 0, 0, value));
    }

    /**
     * Same essence update, sent only to the given player.
     */
    public static void syncEssence(String owner, float value, ServerPlayer player) {
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                new AstralClientboundPacket(Action.ESSENCE, owner, 0, 0, value));
    }

    /**
     * A null onlyTo broadcasts to all players, while a non-null one limits the packet to that
     * player.
     */
    public static void setAscended(LivingEntity entity, @Nullable ServerPlayer onlyTo) {
        AstralClientboundPacket packet = new AstralClientboundPacket(Action.ASCENDED, "", entity.getId(), 0, 0f);
        if (onlyTo != null)
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> onlyTo), packet);
        else
            PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), packet);
    }

    public static void syncDash(LivingEntity entity, int charges, float rechargeTicks) {
        PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
                new AstralClientboundPacket(Action.DASH, "", entity.getId(), charges, rechargeTicks));
    }

    public static void reset() {
        PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
                new AstralClientboundPacket(Action.RESET, "", 0, 0, 0f));
    }

    // --- codec ---

    public AstralClientboundPacket(Action action, String ownerName, int entityId, int count, float value) {
        this.action = action;
        this.ownerName = ownerName;
        this.entityId = entityId;
        this.count = count;
        this.value = value;
    }

    /**
     * Reads the fields in exactly the order encode writes them.
     */
    public AstralClientboundPacket(FriendlyByteBuf buffer) {
        this.action = buffer.readEnum(Action.class);
        this.ownerName = buffer.readUtf();
        this.entityId = buffer.readInt();
        this.count = buffer.readInt();
        this.value = buffer.readFloat();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeEnum(this.action);
        buffer.writeUtf(this.ownerName);
        buffer.writeInt(this.entityId);
        buffer.writeInt(this.count);
        buffer.writeFloat(this.value);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // The switch runs on the game thread and only on the client distribution.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            switch (this.action) {
                case ESSENCE -> AstralState.clientEssence.put(this.ownerName, this.value);
                case ASCENDED -> AstralClientEvents.onAscended(this.entityId);
                case DASH -> AstralClientEvents.onDashSync(this.entityId, this.count, this.value);
                // Clears stored essence and ascended IDs. Dash abilities already attached to units
                // are not removed.
                case RESET -> {
                    AstralState.clientEssence.clear();
                    AstralState.clientAscendedIds.clear();
                }
            }
        }));
        ctx.get().setPacketHandled(true);
        return true;
    }
}
