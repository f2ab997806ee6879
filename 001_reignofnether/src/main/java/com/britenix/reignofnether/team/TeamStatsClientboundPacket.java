package com.britenix.reignofnether.team;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Carries one player's team stats from server to client. The field order must match between encode
 * and the buffer constructor.
 */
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
        this.playerName = buf.m_130277_();
        // Reads must stay in the same order as the writes in encode.
        this.kills = buf.m_130242_();
        this.losses = buf.m_130242_();
        this.couriersDelivered = buf.m_130242_();
        this.couriersIntercepted = buf.m_130242_();
        this.foodContrib = buf.m_130242_();
        this.woodContrib = buf.m_130242_();
        this.oreContrib = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(this.playerName);
        // Values are written as VarInts, so small counts take fewer bytes.
        buf.m_130130_(this.kills);
        buf.m_130130_(this.losses);
        buf.m_130130_(this.couriersDelivered);
        buf.m_130130_(this.couriersIntercepted);
        buf.m_130130_(this.foodContrib);
        buf.m_130130_(this.woodContrib);
        buf.m_130130_(this.oreContrib);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        AtomicBoolean success = new AtomicBoolean(false);
        // The work is queued onto the main thread and runs only on a physical client.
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
        ctx.get().setPacketHandled(true);
        // The work is queued and runs after this method returns, so this almost always returns
        // false.
        return success.get();
    }
}
