/*
 * Carries a team invite as three strings. On the client, handle passes them unchanged to
 * TeamClientEvents.receiveInvite on the main thread.
 */
package com.britenix.reignofnether.team;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import com.britenix.reignofnether.forge.network.NetworkEvent;

/** Server to clients: a player was invited to a team; the invited player's client keeps the invite. */
public class TeamInvitePacket {
    private final String teamId;
    private final String targetPlayer;
    private final String fromPlayer;

    public TeamInvitePacket(String teamId, String targetPlayer, String fromPlayer) {
        this.teamId = teamId;
        this.targetPlayer = targetPlayer;
        this.fromPlayer = fromPlayer;
    }

    public TeamInvitePacket(FriendlyByteBuf buf) {
        // Read in the same order that toBytes writes them; each read refuses strings longer than
        // 32767 characters.
        this.teamId = buf.readUtf(32767);
        this.targetPlayer = buf.readUtf(32767);
        this.fromPlayer = buf.readUtf(32767);
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeUtf(teamId);
        buf.writeUtf(targetPlayer);
        buf.writeUtf(fromPlayer);
    }

    public boolean handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Every receiving client gets the target name along with the team and the sender.
        context.enqueueWork(() -> TeamClientEvents.receiveInvite(teamId, targetPlayer, fromPlayer));
        context.setPacketHandled(true);
        return true;
    }
}
