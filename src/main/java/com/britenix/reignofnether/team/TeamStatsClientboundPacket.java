/*
 * Carries one player's seven stat counters from the server to clients. The buffer constructor
 * reads the fields in exactly the order encode writes them, a string followed by seven VarInts, so
 * the two must change together. On the client, handle copies the values into the entry that
 * TeamClientEvents.getStats returns for that player, replacing the old numbers rather than adding
 * to them.
 */
package com.britenix.reignofnether.team;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import com.britenix.reignofnether.forge.api.distmarker.Dist;
import com.britenix.reignofnether.forge.fml.DistExecutor;
import com.britenix.reignofnether.forge.network.NetworkEvent;

public class TeamStatsClientboundPacket {
    public String playerName;
    public int kills;
    public int losses;
    public int couriersDelivered;
    public int couriersIntercepted;
    public int foodContrib;
    public int woodContrib;
    public int oreContrib;

    public TeamStatsClientboundPacket(String playerName, int kills, int losses, int couriersDelivered, int couriersIntercepted, int foodContrib, int woodContrib, int oreContrib) {
        this.playerName = playerName;
        this.kills = kills;
        this.losses = losses;
        this.couriersDelivered = couriersDelivered;
        this.couriersIntercepted = couriersIntercepted;
        this.foodContrib = foodContrib;
        this.woodContrib = woodContrib;
        this.oreContrib = oreContrib;
    }

    public TeamStatsClientboundPacket(FriendlyByteBuf buf) {
        this.playerName = buf.readUtf();
        this.kills = buf.readVarInt();
        this.losses = buf.readVarInt();
        this.couriersDelivered = buf.readVarInt();
        this.couriersIntercepted = buf.readVarInt();
        this.foodContrib = buf.readVarInt();
        this.woodContrib = buf.readVarInt();
        this.oreContrib = buf.readVarInt();
    }

    /**
     * VarInts take fewer bytes for small counts. A negative value still encodes, but it uses five
     * bytes.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(this.playerName);
        buf.writeVarInt(this.kills);
        buf.writeVarInt(this.losses);
        buf.writeVarInt(this.couriersDelivered);
        buf.writeVarInt(this.couriersIntercepted);
        buf.writeVarInt(this.foodContrib);
        buf.writeVarInt(this.woodContrib);
        buf.writeVarInt(this.oreContrib);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        AtomicBoolean success = new AtomicBoolean(false);
        // The work is queued onto the main thread and runs only on the client side.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            TeamClientEvents.PlayerTeamStats stats = TeamClientEvents.getStats(this.playerName);
            stats.kills = this.kills;
            stats.losses = this.losses;
            stats.couriersDelivered = this.couriersDelivered;
            stats.couriersIntercepted = this.couriersIntercepted;
            stats.foodContributed = this.foodContrib;
            stats.woodContributed = this.woodContrib;
            stats.oreContributed = this.oreContrib;
            success.set(true);
        }));
        // The packet is marked handled straight away, without waiting for the queued work to run.
        ctx.get().setPacketHandled(true);
        return success.get();
    }
}
