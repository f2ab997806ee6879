/*
 * Carries a snapshot of one team's name, leader and members to clients. The member count goes on
 * the wire as a fixed four-byte int ahead of the names, and every string is read with a
 * 32767-character cap. On the client, handle queues TeamClientEvents.syncTeam with the snapshot,
 * and returns true without waiting for it to run.
 */
package com.britenix.reignofnether.team;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import com.britenix.reignofnether.forge.network.NetworkEvent;

// Packet for syncing team data
public class TeamSyncPacket {

    private final String teamName;
    private final String leader;
    private final String[] members;

    public TeamSyncPacket(Team team) {
        this.teamName = team.getName();
        this.leader = team.getLeader();
        // The member set is copied into an array, so later changes to the team do not affect a
        // packet already built.
        this.members = team.getMembers().toArray(new String[0]);
    }

    public TeamSyncPacket(FriendlyByteBuf buf) {
        this.teamName = buf.readUtf(32767);
        this.leader = buf.readUtf(32767);
        int memberCount = buf.readInt();
        this.members = new String[memberCount];
        for (int i = 0; i < memberCount; i++) {
            this.members[i] = buf.readUtf(32767);
        }
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeUtf(this.teamName);
        buf.writeUtf(this.leader);
        buf.writeInt(this.members.length);
        for (String member : this.members) {
            buf.writeUtf(member);
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Update client-side team data
            TeamClientEvents.syncTeam(this.teamName, this.leader, this.members);
        });
        return true;
    }
}
