/*
 * Carries nation and diplomacy updates from the server to clients as one packet type tagged with
 * an Action. Each static factory fills only the fields its action needs, then passes the packet to
 * send, which targets one player or, given null, every connected player. On the wire the action
 * comes first, followed by that action's fields. The buffer constructor and encode must read and
 * write those fields in the same order for each action. On arrival, handle queues the work and, on
 * the client only, passes the decoded fields to the matching NationClient method.
 */
package com.britenix.reignofnether.nation;

import com.britenix.reignofnether.forge.api.distmarker.Dist;
import com.britenix.reignofnether.forge.fml.DistExecutor;
import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.forge.network.PacketDistributor;
import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public class NationClientboundPacket {

    /**
     * writeEnum sends the constant's position, so server and client need the same constant order.
     * Each constant also needs a matching case in the buffer constructor, encode and handle.
     */
    public enum Action {
        SYNC_NATION,
        REMOVE_NATION,
        CLEAR_ALL,
        SET_STATUS,
        ADD_PROPOSAL,
        REMOVE_PROPOSAL,
        SYNC_TERRITORY_FLAG,
        REMOVE_TERRITORY_FLAG,
        SET_RULES,
        SYNC_TERRITORY,
        SET_PROVOKED,
        ASSETS,
    }

    private final Action action;

    /**
     * Payload fields: each action uses only some of them, and the rest keep these defaults. nameA
     * and nameB mean different things per action: the owner name for REMOVE_NATION, the two
     * nations for SET_STATUS, victim and aggressor for SET_PROVOKED, and the other nation for
     * ASSETS.
     */
    private Nation nation = null;
    private String nameA = "";
    private String nameB = "";
    private DiplomaticStatus status = DiplomaticStatus.WAR;
    private int ticksLeft = 0;
    private boolean startAtWar = false;
    private Proposal proposal = null;
    private int proposalId = 0;
    private TerritoryFlag territoryFlag = null;
    private int territoryFlagId = 0;
    private Map<Long, String> territory = null;
    private Map<String, Integer> unitsA = Map.of();
    private Map<String, Integer> unitsB = Map.of();

    /**
     * Used only by the factories; fields an action does not set stay at their defaults and are
     * never encoded.
     */
    private NationClientboundPacket(Action action) {
        this.action = action;
    }

    /**
     * With a null target, send broadcasts the nation to every player instead of one.
     */
    public static void syncNation(Nation nation, ServerPlayer target) {
        NationClientboundPacket p = new NationClientboundPacket(Action.SYNC_NATION);
        p.nation = nation;
        send(p, target);
    }

    /**
     * Always broadcast, because send receives a null target.
     */
    public static void removeNation(String ownerName) {
        NationClientboundPacket p = new NationClientboundPacket(Action.REMOVE_NATION);
        p.nameA = ownerName;
        send(p, null);
    }

    public static void clearAll(ServerPlayer target) {
        send(new NationClientboundPacket(Action.CLEAR_ALL), target);
    }

    public static void setStatus(String a, String b, DiplomaticStatus status, ServerPlayer target) {
        NationClientboundPacket p = new NationClientboundPacket(Action.SET_STATUS);
        p.nameA = a;
        p.nameB = b;
        p.status = status;
        send(p, target);
    }

    // victim was provoked by aggressor, for another ticksLeft ticks
    public static void setProvoked(String victim, String aggressor, int ticksLeft, ServerPlayer target) {
        NationClientboundPacket p = new NationClientboundPacket(Action.SET_PROVOKED);
        p.nameA = victim;
        p.nameB = aggressor;
        p.ticksLeft = ticksLeft;
        send(p, target);
    }

    public static void setRules(boolean startAtWar, ServerPlayer target) {
        NationClientboundPacket p = new NationClientboundPacket(Action.SET_RULES);
        p.startAtWar = startAtWar;
        send(p, target);
    }

    public static void addProposal(Proposal proposal, ServerPlayer target) {
        NationClientboundPacket p = new NationClientboundPacket(Action.ADD_PROPOSAL);
        p.proposal = proposal;
        send(p, target);
    }

    /**
     * Broadcast to all players like the other removals; the proposal travels only as its id,
     * written as a VarInt.
     */
    public static void removeProposal(int id) {
        NationClientboundPacket p = new NationClientboundPacket(Action.REMOVE_PROPOSAL);
        p.proposalId = id;
        send(p, null);
    }

    public static void syncTerritoryFlag(TerritoryFlag flag, ServerPlayer target) {
        NationClientboundPacket p = new NationClientboundPacket(Action.SYNC_TERRITORY_FLAG);
        p.territoryFlag = flag;
        send(p, target);
    }

    public static void removeTerritoryFlag(int id) {
        NationClientboundPacket p = new NationClientboundPacket(Action.REMOVE_TERRITORY_FLAG);
        p.territoryFlagId = id;
        send(p, null);
    }

    /**
     * Keys are chunk longs and values are owner names. encode regroups the map by owner before
     * writing it.
     */
    public static void syncTerritory(Map<Long, String> territory, ServerPlayer target) {
        NationClientboundPacket p = new NationClientboundPacket(Action.SYNC_TERRITORY);
        p.territory = territory;
        send(p, target);
    }

    /**
     * other goes into nameA, mine into unitsA and theirs into unitsB. handle passes them to
     * NationClient.setAssets in that order.
     */
    public static void sendAssets(ServerPlayer target, String other,
            Map<String, Integer> mine, Map<String, Integer> theirs) {
        NationClientboundPacket p = new NationClientboundPacket(Action.ASSETS);
        p.nameA = other;
        p.unitsA = mine;
        p.unitsB = theirs;
        send(p, target);
    }

    /**
     * A null target selects PacketDistributor.ALL; any other target receives the packet alone.
     */
    private static void send(NationClientboundPacket packet, ServerPlayer target) {
        if (target == null)
            PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), packet);
        else
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> target), packet);
    }

    /**
     * Mirror of encode: reads the action, then exactly the fields encode wrote for it. A field
     * added on one side must be added on the other at the same position.
     */
    public NationClientboundPacket(FriendlyByteBuf buf) {
        this.action = buf.readEnum(Action.class);
        switch (this.action) {
            case SYNC_NATION -> this.nation = Nation.read(buf);
            case REMOVE_NATION -> this.nameA = buf.readUtf();
            case SET_STATUS -> {
                this.nameA = buf.readUtf();
                this.nameB = buf.readUtf();
                this.status = buf.readEnum(DiplomaticStatus.class);
            }
            case ADD_PROPOSAL -> this.proposal = Proposal.read(buf);
            case REMOVE_PROPOSAL -> this.proposalId = buf.readVarInt();
            case SYNC_TERRITORY_FLAG -> this.territoryFlag = TerritoryFlag.read(buf);
            case REMOVE_TERRITORY_FLAG -> this.territoryFlagId = buf.readVarInt();
            case SET_RULES -> this.startAtWar = buf.readBoolean();
            // Rebuilds the chunk-to-owner map from its grouped form. For example, the sequence 2,
            // "A", 2, c1, c2, "B", 1, c3 yields three entries: c1 and c2 owned by A, and c3 owned
            // by B.
            case SYNC_TERRITORY -> {
                this.territory = new HashMap<>();
                int owners = buf.readVarInt();
                for (int i = 0; i < owners; i++) {
                    String owner = buf.readUtf();
                    int chunks = buf.readVarInt();
                    for (int c = 0; c < chunks; c++)
                        this.territory.put(buf.readLong(), owner);
                }
            }
            case SET_PROVOKED -> {
                this.nameA = buf.readUtf();
                this.nameB = buf.readUtf();
                this.ticksLeft = buf.readVarInt();
            }
            case ASSETS -> {
                this.nameA = buf.readUtf();
                this.unitsA = Proposal.readUnits(buf);
                this.unitsB = Proposal.readUnits(buf);
            }
            // Nothing follows the action on the wire.
            case CLEAR_ALL -> {
            }
        }
    }

    /**
     * The SYNC_NATION, ADD_PROPOSAL, SYNC_TERRITORY_FLAG and SYNC_TERRITORY cases dereference
     * their object field. Packets with those actions must come from the matching factory with a
     * non-null value.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeEnum(this.action);
        switch (this.action) {
            case SYNC_NATION -> this.nation.write(buf);
            case REMOVE_NATION -> buf.writeUtf(this.nameA);
            case SET_STATUS -> {
                buf.writeUtf(this.nameA);
                buf.writeUtf(this.nameB);
                buf.writeEnum(this.status);
            }
            case ADD_PROPOSAL -> this.proposal.write(buf);
            case REMOVE_PROPOSAL -> buf.writeVarInt(this.proposalId);
            case SYNC_TERRITORY_FLAG -> this.territoryFlag.write(buf);
            case REMOVE_TERRITORY_FLAG -> buf.writeVarInt(this.territoryFlagId);
            case SET_RULES -> buf.writeBoolean(this.startAtWar);
            case SYNC_TERRITORY -> {
                // group chunks by owner so each owner name is written once
                Map<String, List<Long>> byOwner = new HashMap<>();
                // With chunks c1 and c2 owned by A and c3 owned by B, this writes 2, then A, 2,
                // c1, c2, then B, 1, c3. Owner groups come out in HashMap order, and decoding does
                // not depend on that order.
                this.territory.forEach((chunk, owner) ->
                        byOwner.computeIfAbsent(owner, o -> new ArrayList<>()).add(chunk));
                buf.writeVarInt(byOwner.size());
                byOwner.forEach((owner, chunks) -> {
                    buf.writeUtf(owner);
                    buf.writeVarInt(chunks.size());
                    for (long chunk : chunks)
                        buf.writeLong(chunk);
                });
            }
            case SET_PROVOKED -> {
                buf.writeUtf(this.nameA);
                buf.writeUtf(this.nameB);
                buf.writeVarInt(this.ticksLeft);
            }
            case ASSETS -> {
                buf.writeUtf(this.nameA);
                Proposal.writeUnits(buf, this.unitsA);
                Proposal.writeUnits(buf, this.unitsB);
            }
            case CLEAR_ALL -> {
            }
        }
    }

    /**
     * enqueueWork moves the body off the network thread onto the main thread. DistExecutor runs it
     * only on the client, so NationClient is only called there. The packet is marked handled at
     * once, before the queued work runs.
     */
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            switch (this.action) {
                case SYNC_NATION -> NationClient.syncNation(this.nation);
                case REMOVE_NATION -> NationClient.removeNation(this.nameA);
                case CLEAR_ALL -> NationClient.clearAll();
                case SET_STATUS -> NationClient.setStatus(this.nameA, this.nameB, this.status);
                case ADD_PROPOSAL -> NationClient.addProposal(this.proposal);
                case REMOVE_PROPOSAL -> NationClient.removeProposal(this.proposalId);
                case SYNC_TERRITORY_FLAG -> NationClient.syncTerritoryFlag(this.territoryFlag);
                case REMOVE_TERRITORY_FLAG -> NationClient.removeTerritoryFlag(this.territoryFlagId);
                case SET_RULES -> NationClient.setRules(this.startAtWar);
                case SYNC_TERRITORY -> NationClient.setTerritory(this.territory);
                case SET_PROVOKED -> NationClient.setProvoked(this.nameA, this.nameB, this.ticksLeft);
                case ASSETS -> NationClient.setAssets(this.nameA, this.unitsA, this.unitsB);
            }
        }));
        ctx.get().setPacketHandled(true);
        return true;
    }
}
