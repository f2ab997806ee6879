/*
 * Sends one SoundAction, encoded as its enum, from the server to chosen players. On the client,
 * handle plays the matching sound on the local player at full volume and normal pitch.
 */
package com.britenix.reignofnether.sounds;

import com.britenix.reignofnether.forge.api.distmarker.Dist;
import com.britenix.reignofnether.forge.fml.DistExecutor;
import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.forge.network.PacketDistributor;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Plays a notification sound on one player's client. */
public class SoundClientboundPacket {

    private final SoundAction action;

    public SoundClientboundPacket(SoundAction action) {
        this.action = action;
    }

    /** Bots and players who are not online hear nothing. */
    public static void playSoundForPlayer(SoundAction action, String playerName) {
        // Sends nothing until the packet channel exists.
        if (PacketHandler.INSTANCE == null)
            return;
        // Matches players by their name string, and every player in the list with that name gets a
        // packet.
        for (ServerPlayer player : PlayerServerEvents.players)
            if (player.getName().getString().equals(playerName))
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new SoundClientboundPacket(action));
    }

    public SoundClientboundPacket(FriendlyByteBuf buf) {
        this.action = buf.readEnum(SoundAction.class);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeEnum(this.action);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // Queued onto the main thread and run only on a client; with no local player, such as
        // before joining a world, the sound is dropped.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null)
                mc.player.playSound(this.action.sound, 1.0F, 1.0F);
        }));
        ctx.get().setPacketHandled(true);
        return true;
    }
}
