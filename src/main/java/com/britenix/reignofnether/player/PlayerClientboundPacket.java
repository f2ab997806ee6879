/*
 * Sends the names of everyone in the RTS match from the server to clients. syncRTSPlayers copies
 * the names out of PlayerServerEvents.rtsPlayers and sends one packet, to one player or to all of
 * them. encode and the buffer constructor write and read the same layout. handle passes the names
 * to PlayerClientEvents.setRTSPlayers on the client.
 */
package com.britenix.reignofnether.player;

import com.britenix.reignofnether.forge.api.distmarker.Dist;
import com.britenix.reignofnether.forge.fml.DistExecutor;
import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.forge.network.PacketDistributor;
import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/** The names of everyone in the RTS match, sent whenever it changes. */
public class PlayerClientboundPacket {

    private final List<String> names;

    private PlayerClientboundPacket(List<String> names) {
        this.names = names;
    }

    /** A null target sends to every player. */
    public static void syncRTSPlayers(@Nullable ServerPlayer target) {
        // Without a packet channel nothing is sent, and no error is raised.
        if (PacketHandler.INSTANCE == null)
            return;
        List<String> names = new ArrayList<>();
        // A synchronized list must be locked while it is iterated. The lock is released before
        // sending, and the send works on the copy.
        synchronized (PlayerServerEvents.rtsPlayers) {
            for (RTSPlayer p : PlayerServerEvents.rtsPlayers)
                names.add(p.name);
        }
        PlayerClientboundPacket packet = new PlayerClientboundPacket(names);
        if (target == null)
            PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), packet);
        else
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> target), packet);
    }

    public PlayerClientboundPacket(FriendlyByteBuf buf) {
        // Mirrors encode: a var-int count, then that many strings. A count of 0 gives an empty
        // list.
        int n = buf.readVarInt();
        this.names = new ArrayList<>();
        for (int i = 0; i < n; i++)
            this.names.add(buf.readUtf());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(this.names.size());
        for (String name : this.names)
            buf.writeUtf(name);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // The list update is queued for the main thread and runs only on the client side.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                PlayerClientEvents.setRTSPlayers(this.names)));
        ctx.get().setPacketHandled(true);
        return true;
    }
}
