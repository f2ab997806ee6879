/*
 * Each static sender builds a packet tagged with one Action, fills only the fields that action
 * uses, and sends it through PacketHandler. The buffer constructor and encode read and write those
 * fields in the same order for each action, so any field added to one must be added to the other
 * or the stream falls out of step. Fields belonging to other actions keep their defaults. On the
 * server, handle queues the work, takes the sender's name and dispatches to DiplomacyServerEvents,
 * NationServerEvents, TreasuryServerEvents or TerritoryServer.
 */
package com.britenix.reignofnether.nation;

import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.registrars.PacketHandler;
import com.britenix.reignofnether.treasury.TreasuryServerEvents;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

// Client-to-server nation and diplomacy requests, forwarded to DiplomacyServerEvents /
// NationServerEvents on the server thread.
public class NationServerboundPacket {

    /**
     * Sent with writeEnum, which writes the constant's ordinal, so client and server must list
     * these constants in the same order; reordering or inserting one changes what arriving packets
     * mean.
     */
    public enum Action { UPDATE_NATION, PROPOSE, RESPOND, CANCEL_PROPOSAL, DECLARE_WAR, BREAK_ALLIANCE, PLACE_TERRITORY_FLAG, CANCEL_TRIBUTE, REQUEST_ASSETS }

    private final Action action;

    // update nation
    private String name = "";
    /**
     * The full int is sent; NationServerEvents.updateNation keeps only the low 24 bits.
     */
    private int colour = 0;
    /**
     * Stored and sent as the Ideology ordinal; handle turns it back with Ideology.fromOrdinal.
     */
    private int ideology = 0;
    /**
     * The decoder accepts at most 600 entries.
     */
    private int[] flag = new int[0];

    // propose
    private String target = "";
    /**
     * Only read for PROPOSE; other actions leave this default untouched.
     */
    private Proposal.Type proposalType = Proposal.Type.PEACE;
    // [give x4 (food, wood, ore, ...), ask x4 (food, wood, ore, ...), payments]
    private int[] amounts = new int[9];
    // free text attached to the proposal
    private String text = "";
    // buildings changing owner on agreement: giveBuildings from you to the target, askBuildings the reverse
    private long[] giveBuildings = new long[0];
    /**
     * Empty arrays rather than null so encode can always write them.
     */
    private long[] askBuildings = new long[0];
    // troops changing sides on agreement
    private Map<String, Integer> giveUnits = Map.of();
    /**
     * Empty maps by default so Proposal.writeUnits always has a map to write.
     */
    private Map<String, Integer> askUnits = Map.of();

    // respond / cancel proposal
    private int proposalId = 0;
    /**
     * For RESPOND only: true accepts the proposal, false declines it.
     */
    private boolean accept = false;

    // place territory flag
    private int unitId = 0;

    /**
     * Private, so outgoing packets are only built through the static senders, which set the
     * matching fields.
     */
    private NationServerboundPacket(Action action) { this.action = action; }

    public static void updateNation(String name, int colour, Ideology ideology, int[] flag) {
        NationServerboundPacket p = new NationServerboundPacket(Action.UPDATE_NATION);
        p.name = name; p.colour = colour; p.ideology = ideology.ordinal(); p.flag = flag;
        PacketHandler.INSTANCE.sendToServer(p);
    }

    public static void propose(Proposal.Type type, String target,
                               int giveFood, int giveWood, int giveOre, int askFood, int askWood, int askOre) {
        // Pads the fourth give and ask slot with 0 and sends no payments; giving 10 food, 5 wood,
        // 0 ore becomes amounts {10, 5, 0, 0, ask..., 0}.
        propose(type, target, new int[]{giveFood, giveWood, giveOre, 0},
            new int[]{askFood, askWood, askOre, 0}, 0);
    }

    /**
     * give and ask must each hold at least four entries or building the array throws; text,
     * buildings and unit maps stay empty.
     */
    public static void propose(Proposal.Type type, String target, int[] give, int[] ask, int payments) {
        NationServerboundPacket p = new NationServerboundPacket(Action.PROPOSE);
        p.proposalType = type; p.target = target;
        p.amounts = new int[]{give[0], give[1], give[2], give[3], ask[0], ask[1], ask[2], ask[3], payments};
        PacketHandler.INSTANCE.sendToServer(p);
    }

    /** Propose a deal exchanging resources, buildings and troops both ways, with optional text. */
    public static void proposeDeal(Proposal.Type type, String target, int[] give, int[] ask, String text,
                                   long[] giveBuildings, long[] askBuildings,
                                   Map<String, Integer> giveUnits,
                                   Map<String, Integer> askUnits) {
        NationServerboundPacket p = new NationServerboundPacket(Action.PROPOSE);
        p.proposalType = type; p.target = target;
        // Deals always send 0 in the payments slot.
        p.amounts = new int[]{give[0], give[1], give[2], give[3], ask[0], ask[1], ask[2], ask[3], 0};
        p.text = text;
        p.giveBuildings = giveBuildings;
        p.askBuildings = askBuildings;
        p.giveUnits = giveUnits;
        p.askUnits = askUnits;
        PacketHandler.INSTANCE.sendToServer(p);
    }

    /** Ask the target to send you assets. */
    public static void requestAssets(String target) {
        NationServerboundPacket p = new NationServerboundPacket(Action.REQUEST_ASSETS);
        p.target = target;
        PacketHandler.INSTANCE.sendToServer(p);
    }

    public static void respond(int proposalId, boolean accept) {
        NationServerboundPacket p = new NationServerboundPacket(Action.RESPOND);
        p.proposalId = proposalId; p.accept = accept;
        PacketHandler.INSTANCE.sendToServer(p);
    }

    public static void cancelProposal(int proposalId) {
        NationServerboundPacket p = new NationServerboundPacket(Action.CANCEL_PROPOSAL);
        p.proposalId = proposalId;
        PacketHandler.INSTANCE.sendToServer(p);
    }

    public static void declareWar(String target) {
        NationServerboundPacket p = new NationServerboundPacket(Action.DECLARE_WAR);
        p.target = target;
        PacketHandler.INSTANCE.sendToServer(p);
    }

    /** Cancel a tribute with the target. */
    public static void cancelTribute(String target) {
        NationServerboundPacket p = new NationServerboundPacket(Action.CANCEL_TRIBUTE);
        p.target = target;
        PacketHandler.INSTANCE.sendToServer(p);
    }

    public static void breakAlliance(String target) {
        NationServerboundPacket p = new NationServerboundPacket(Action.BREAK_ALLIANCE);
        p.target = target;
        PacketHandler.INSTANCE.sendToServer(p);
    }

    public static void placeTerritoryFlag(int unitId) {
        NationServerboundPacket p = new NationServerboundPacket(Action.PLACE_TERRITORY_FLAG);
        p.unitId = unitId;
        PacketHandler.INSTANCE.sendToServer(p);
    }

    /**
     * Decoding constructor; the branch taken depends on the action read first, mirroring encode.
     */
    public NationServerboundPacket(FriendlyByteBuf buf) {
        this.action = buf.readEnum(Action.class);
        switch (action) {
            case UPDATE_NATION -> {
                // The 128 limit matches the one encode writes with.
                this.name = buf.readUtf(128);
                this.colour = buf.readInt();
                this.ideology = buf.readVarInt();
                this.flag = buf.readVarIntArray(600);
            }
            case PROPOSE -> {
                this.proposalType = buf.readEnum(Proposal.Type.class);
                this.target = buf.readUtf();
                // Reading caps the array at 9 entries, so a longer one is rejected rather than
                // read.
                this.amounts = buf.readVarIntArray(9);
                // A shorter array is padded with zeros so handle's indices 0 to 8 are always in
                // range; a 5-entry array gets zeros in slots 5 to 8.
                if (amounts.length < 9) amounts = Arrays.copyOf(amounts, 9);
                // The 1200 limit matches encode.
                this.text = buf.readUtf(1200);
                this.giveBuildings = buf.readLongArray();
                this.askBuildings = buf.readLongArray();
                this.giveUnits = Proposal.readUnits(buf);
                this.askUnits = Proposal.readUnits(buf);
            }
            case RESPOND -> { this.proposalId = buf.readVarInt(); this.accept = buf.readBoolean(); }
            case CANCEL_PROPOSAL -> this.proposalId = buf.readVarInt();
            case DECLARE_WAR, BREAK_ALLIANCE, CANCEL_TRIBUTE, REQUEST_ASSETS -> this.target = buf.readUtf();
            case PLACE_TERRITORY_FLAG -> this.unitId = buf.readVarInt();
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeEnum(action);
        switch (action) {
            case UPDATE_NATION -> {
                buf.writeUtf(name, 128);
                buf.writeInt(colour);
                buf.writeVarInt(ideology);
                buf.writeVarIntArray(flag);
            }
            case PROPOSE -> {
                buf.writeEnum(proposalType);
                buf.writeUtf(target);
                // amounts must hold no more than 9 entries or the reader's cap rejects the packet.
                buf.writeVarIntArray(amounts);
                // A null text is sent as an empty string so the reader always finds a string here.
                buf.writeUtf(text == null ? "" : text, 1200);
                buf.writeLongArray(giveBuildings);
                buf.writeLongArray(askBuildings);
                Proposal.writeUnits(buf, giveUnits);
                Proposal.writeUnits(buf, askUnits);
            }
            case RESPOND -> { buf.writeVarInt(proposalId); buf.writeBoolean(accept); }
            case CANCEL_PROPOSAL -> buf.writeVarInt(proposalId);
            case DECLARE_WAR, BREAK_ALLIANCE, CANCEL_TRIBUTE, REQUEST_ASSETS -> buf.writeUtf(target);
            case PLACE_TERRITORY_FLAG -> buf.writeVarInt(unitId);
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork runs the body on the server thread, which is where NationServerEvents
        // expects its changes to arrive.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Without a sending player there is no name to act for, so the request is dropped.
            if (player == null) return;
            String playerName = player.getName().getString();

            switch (action) {
                case UPDATE_NATION -> NationServerEvents.updateNation(
                    player, name, colour, Ideology.fromOrdinal(ideology), flag);
                // Splits the flat amounts array back into four give slots, four ask slots and the
                // payments count in slot 8.
                case PROPOSE -> DiplomacyServerEvents.propose(
                    playerName, proposalType, target,
                    new int[]{amounts[0], amounts[1], amounts[2], amounts[3]},
                    new int[]{amounts[4], amounts[5], amounts[6], amounts[7]},
                    amounts[8], text, giveBuildings, askBuildings, giveUnits, askUnits);
                case RESPOND -> DiplomacyServerEvents.respond(playerName, proposalId, accept);
                case CANCEL_PROPOSAL -> DiplomacyServerEvents.cancelProposal(playerName, proposalId);
                case DECLARE_WAR -> DiplomacyServerEvents.declareWar(playerName, target);
                case BREAK_ALLIANCE -> DiplomacyServerEvents.breakAlliance(playerName, target);
                case CANCEL_TRIBUTE -> TreasuryServerEvents.cancelTribute(playerName, target);
                case REQUEST_ASSETS -> DiplomacyServerEvents.sendAssets(player, target);
                case PLACE_TERRITORY_FLAG -> TerritoryServer.place(player, unitId);
            }
        });
        // Marked handled at once, even though the queued work runs later.
        ctx.get().setPacketHandled(true);
        return true;
    }
}
