/*
 * Carries one owner, cheat and on/off triple from the server to clients, where the handler either
 * clears the client's cheat table or sets one entry. The static setCheat and clear methods build
 * the packet and pass it to PacketHandler.send, which broadcasts when no target is given.
 */
package com.britenix.reignofnether.research;

import com.britenix.reignofnether.forge.api.distmarker.Dist;
import com.britenix.reignofnether.forge.fml.DistExecutor;
import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/** Syncs the owners' cheats to clients; an empty owner name clears them all. */
public class ResearchClientboundPacket {

    private final String owner;
    private final String cheat;
    private final boolean on;

    private ResearchClientboundPacket(String owner, String cheat, boolean on) {
        this.owner = owner;
        this.cheat = cheat;
        this.on = on;
    }

    public static void setCheat(String owner, String cheat, boolean on) {
        setCheat(owner, cheat, on, null);
    }

    /** A null target sends to every player. */
    public static void setCheat(String owner, String cheat, boolean on, @Nullable ServerPlayer target) {
        PacketHandler.send(new ResearchClientboundPacket(owner, cheat, on), target);
    }

    public static void clear(ServerPlayer target) {
        // cheat and on are placeholders here; the client sees the empty owner and wipes all cheats
        // instead.
        PacketHandler.send(new ResearchClientboundPacket("", "", false), target);
    }

    /**
     * Reads the fields in the order encode writes them; changing one without the other misaligns
     * the stream.
     */
    public ResearchClientboundPacket(FriendlyByteBuf buf) {
        this.owner = buf.readUtf();
        this.cheat = buf.readUtf();
        this.on = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(this.owner);
        buf.writeUtf(this.cheat);
        buf.writeBoolean(this.on);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // The work is queued and runs only on a client, where it updates ResearchClient's map.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (this.owner.isEmpty())
                ResearchClient.clear();
            else
                ResearchClient.setCheat(this.owner, this.cheat, this.on);
        }));
        ctx.get().setPacketHandled(true);
        return true;
    }
}
