/*
 * Keeps the server's diplomatic state between nations and uses it to gate combat. Statuses live in
 * two sets of sorted name-pair keys, one for peace and one for war, while alliances are read from
 * and written to the alliance registry; any pair with no recorded status falls back to a default
 * built from bot flags and the start-at-war game rule. Proposals are validated in propose, held in
 * an id-ordered map with a tick countdown, and settled in respond, which changes status through
 * setStatus and moves goods through exchangeAll. onLivingAttack asks canEngage whether a hit may
 * land, cancels it if not, and otherwise records a one-sided provocation through onIncident. tick
 * must run every game tick to count proposals down; writeToSave and readFromSave persist only the
 * pair sets, and syncAllTo sends the whole state to one player.
 */
package com.britenix.reignofnether.nation;

import com.britenix.reignofnether.alliance.AlliancesServerEvents;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.forge.event.RegisterCommandsEvent;
import com.britenix.reignofnether.forge.event.entity.living.LivingAttackEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.registrars.GameRuleRegistrar;
import com.britenix.reignofnether.resources.ResourceName;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.sounds.SoundAction;
import com.britenix.reignofnether.sounds.SoundClientboundPacket;
import com.britenix.reignofnether.treasury.TreasuryServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.units.nations.SpyUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Server-side diplomacy: the pairwise diplomatic status table, pending proposals, engagement
 * checks, and incident tracking between neutral nations.
 *
 * Attacks that the diplomatic status forbids are cancelled in onLivingAttack.
 *
 * Without a recorded status, human nations start NEUTRAL unless the start-at-war game rule is on:
 * neither side may attack the other, except that a victim may strike back at its aggressor for a
 * while (see onIncident) and a nation may attack neutral units on its own territory.
 */
public class DiplomacyServerEvents {

    /**
     * Upper bound for each single amount in a proposal's give or ask array; propose rejects any
     * entry below 0 or above it. With four entries per side, the running int total in propose
     * stays at or below 800,000.
     */
    public static final int MAX_TRADE_AMOUNT       = 100_000;
    /**
     * At 20 ticks per second, 20 * 60 = 1200 ticks; the incident message shows it to the victim as
     * 1200 / 20 = 60 seconds.
     */
    public static final int SELF_DEFENCE_TICKS     = 20 * 60;  // 1 minute
    /**
     * Minimum gap of 20 * 30 = 600 ticks between two incident warnings for the same victim and
     * aggressor; tick also drops warning timestamps older than this.
     */
    private static final int INCIDENT_WARNING_TICKS = 20 * 30;

    // non-default statuses only, stored as sorted name pairs ("a\0b"), same convention as alliances.
    private static final Set<String> peacePairs = new HashSet<>();
    /**
     * Both sets are keyed by pairKey, so a pair is stored once whatever the argument order.
     * setStatus removes a key from one set whenever it adds it to the other, and an alliance's key
     * is also kept in peacePairs.
     */
    private static final Set<String> warPairs   = new HashSet<>();

    // ONE-SIDED provocation: "victim\0aggressor" -> game tick until which the victim may strike back
    // at the aggressor for attacking them. lastIncidentWarning throttles the warning message and is
    // keyed the same way.
    private static final Map<String, Long> provokedUntil = new HashMap<>();
    /**
     * Keys here are directed, so "v\0x" and "x\0v" are two separate grievances. The values are
     * absolute game ticks, compared against getGameTime.
     */
    private static final Map<String, Long> lastIncidentWarning = new HashMap<>();

    /**
     * Insertion order means getProposals and syncAllTo list proposals oldest first. Proposals are
     * not saved, and readFromSave empties this map.
     */
    private static final Map<Integer, Proposal> proposals = new LinkedHashMap<>();
    /**
     * Ids only grow for the life of the server, so an accept link whose proposal was replaced,
     * cancelled or expired finds no entry and gets the proposal_gone message.
     */
    private static int nextProposalId = 1;
    /**
     * The start-at-war rule as last pushed to clients; tick compares the live rule against it so
     * the rules packet is resent only when the rule changes, and readFromSave resets it to the
     * current value.
     */
    private static boolean lastStartAtWar = false;
    /**
     * A tribute needs between 1 and this many payments; propose rejects anything outside that
     * range.
     */
    public static final int MAX_TRIBUTE_PAYMENTS = 30;

    // --- status queries -------------------------------------------------------------------

    public static String pairKey(String a, String b) {
        // Orders the names so that pairKey("b", "a") and pairKey("a", "b") both give "a\0b".
        // Splitting such a key on "\0" gives back the two names, which removeAllFor, writeToSave
        // and syncAllTo rely on.
        return a.compareTo(b) <= 0 ? a + "\0" + b : b + "\0" + a;
    }

    private static String directedKey(String victim, String aggressor) {
        // Unlike pairKey the order is kept: victim "v" provoked by "x" is "v\0x", and a
        // provocation the other way is a separate entry.
        return victim + "\0" + aggressor;
    }

    public static DiplomaticStatus getStatus(String a, String b) {
        // Missing or empty names resolve to WAR before any lookup, so canSpyOn allows spying on
        // them.
        if (a == null || b == null || a.isEmpty() || b.isEmpty())
            return DiplomaticStatus.WAR;
        // The alliance registry is consulted before the sets because setStatus(ALLIANCE) also puts
        // the key into peacePairs; checking peacePairs first would report an alliance as PEACE.
        if (AlliancesServerEvents.isAllied(a, b))
            return DiplomaticStatus.ALLIANCE;
        String key = pairKey(a, b);
        if (peacePairs.contains(key))
            return DiplomaticStatus.PEACE;
        if (warPairs.contains(key))
            return DiplomaticStatus.WAR;
        // default for an unrecorded pair
        return getDefaultStatus(a, b);
    }

    // A pair with no recorded status: bots and unknown nations are at war, and so is everyone
    // when the game starts at war. Otherwise the pair is neutral.
    private static DiplomaticStatus getDefaultStatus(String a, String b) {
        // The default is recomputed on every call, so two human nations with no record read
        // NEUTRAL while the rule is off and WAR once it is turned on, without any set changing. A
        // name without a nation also counts as war.
        Nation na = NationServerEvents.getNation(a);
        Nation nb = NationServerEvents.getNation(b);
        if (na == null || nb == null || na.isBot || nb.isBot || isStartAtWar())
            return DiplomaticStatus.WAR;
        return DiplomaticStatus.NEUTRAL;
    }

    public static boolean isStartAtWar() {
        ServerLevel level = NationServerEvents.getServerLevel();
        // With no server level available this returns false, so every unrecorded human pair then
        // reads NEUTRAL.
        return level != null && level.getGameRules().get(GameRuleRegistrar.DIPLOMACY_START_AT_WAR);
    }

    public static boolean isProvokedBy(String victim, String aggressor) {
        Long until = provokedUntil.get(directedKey(victim, aggressor));
        // The provocation holds only while its end tick is strictly later than now; an entry
        // ending exactly now has lapsed, matching the cleanup in tick, which drops entries with
        // until <= now.
        return until != null && until > NationServerEvents.getGameTime();
    }

    // engagement rules:
    //     - WAR allows attacking, ALLIANCE never does
    //     - on the attacker's own territory, spies may always be attacked, and neutral units too
    //     - otherwise NEUTRAL players may only strike back at someone who provoked them
    public static boolean canEngage(String attacker, String victim, @Nullable Entity victimEntity) {
        // Self-hits and hits with a missing or empty owner are never blocked here.
        if (attacker == null || victim == null || attacker.isEmpty() || victim.isEmpty() || attacker.equals(victim))
            return true;
        DiplomaticStatus status = getStatus(attacker, victim);
        // WAR covers recorded wars and the default war for bots, unknown nations and the
        // start-at-war rule.
        if (status == DiplomaticStatus.WAR)
            return true;
        if (status == DiplomaticStatus.ALLIANCE)
            return false;

        // not hostile: the attacker may defend its own territory
        if (victimEntity != null && attacker.equals(TerritoryServer.getOwnerAt(victimEntity.blockPosition()))) {
            // spies may be attacked even at peace, other units only when neutral
            if (victimEntity instanceof SpyUnit || status == DiplomaticStatus.NEUTRAL)
                return true;
        }
        // Reached for PEACE, and for NEUTRAL away from the attacker's territory. Example: X hits
        // neutral V and onIncident stores "V\0X"; canEngage(V, X) now returns true for the
        // self-defence window, while canEngage(X, V) gains nothing from it.
        return status == DiplomaticStatus.NEUTRAL && isProvokedBy(attacker, victim);
    }

    // buildings have no position check here, so only the status and provocations count
    public static boolean canEngageBuilding(String attacker, String buildingOwner) {
        // A null entity skips the territory clause in canEngage, so a neutral building can only be
        // hit by a provoked owner or at war.
        return canEngage(attacker, buildingOwner, null);
    }

    /**
     * True for PEACE, and for NEUTRAL when a holds no live provocation against b; false for WAR,
     * ALLIANCE and a provoked neutral a. The result can differ between isAtPeace(a, b) and
     * isAtPeace(b, a), since provocations are directed.
     */
    public static boolean isAtPeace(String a, String b) {
        if (a == null || b == null || a.isEmpty() || b.isEmpty() || a.equals(b))
            return false;
        // neither at war nor provoked, and not allied
        return !canEngage(a, b, null) && getStatus(a, b) != DiplomaticStatus.ALLIANCE;
    }

    // spies may operate against nations at war or neutral
    public static boolean canSpyOn(String spyOwner, String targetOwner) {
        // Only PEACE and ALLIANCE block spying, whatever the territory.
        DiplomaticStatus status = getStatus(spyOwner, targetOwner);
        return status == DiplomaticStatus.WAR || status == DiplomaticStatus.NEUTRAL;
    }

    // --- status state machine -------------------------------------------------------------

    private static void setStatus(String a, String b, DiplomaticStatus status) {
        // Each branch adjusts the two sets and the alliance registry. Afterwards all four branches
        // clear provocations both ways, push the resolved status to clients, drop the pair's
        // non-trade proposals and save.
        String key = pairKey(a, b);
        switch (status) {
            case WAR -> {
                peacePairs.remove(key);
                // Of the four branches, only WAR calls endTributesBetween.
                warPairs.add(key);
                // war also ends an alliance and any tributes between the pair
                if (AlliancesServerEvents.isAllied(a, b))
                    AlliancesServerEvents.removeAlliance(a, b);
                TreasuryServerEvents.endTributesBetween(a, b);
            }
            case NEUTRAL -> {
                // back to no recorded status
                peacePairs.remove(key);
                // With the key in neither set, the pair falls back to getDefaultStatus, so a bot
                // pair or a game under start-at-war reads WAR, not NEUTRAL.
                warPairs.remove(key);
                if (AlliancesServerEvents.isAllied(a, b))
                    AlliancesServerEvents.removeAlliance(a, b);
            }
            case PEACE -> {
                // PEACE and ALLIANCE both leave the key in peacePairs; only the alliance registry,
                // which getStatus checks first, tells them apart.
                peacePairs.add(key);
                warPairs.remove(key);
                // plain peace also ends an alliance
                if (AlliancesServerEvents.isAllied(a, b))
                    AlliancesServerEvents.removeAlliance(a, b);
            }
            case ALLIANCE -> {
                // Because the key stays in peacePairs, removing just the registry entry would
                // leave the pair at PEACE; breakAlliance goes through NEUTRAL, which clears the
                // key as well.
                peacePairs.add(key);
                warPairs.remove(key);
                if (!AlliancesServerEvents.isAllied(a, b)) {
                    AlliancesServerEvents.addAlliance(a, b);
                }
            }
        }
        // any status change settles all grievances between the pair
        clearProvocation(a, b);
        // Each entry that is actually removed sends clients a countdown of 0.
        clearProvocation(b, a);
        // syncStatus reads the status back through getStatus, so clients get the resolved value,
        // for instance WAR for a bot pair just set to NEUTRAL.
        syncStatus(a, b, null);
        // standing proposals between the pair other than trades are now obsolete
        List<Integer> obsolete = new ArrayList<>();
        // Ids are collected first and removed after the loop, since removing from the map while
        // iterating its values would throw ConcurrentModificationException. Trades between the
        // pair survive the change.
        for (Proposal p : proposals.values())
            if (p.type != Proposal.Type.TRADE && p.involves(a) && p.involves(b))
                obsolete.add(p.id);
        obsolete.forEach(DiplomacyServerEvents::removeProposal);
        // Every status change is saved at once.
        NationServerEvents.save();
    }

    // --- proposals ------------------------------------------------------------------------

    public static void propose(String from, Proposal.Type type, String to, int[] give, int[] ask, int payments) {
        // Short form with no letter, no buildings and no units.
        propose(from, type, to, give, ask, payments, "", new long[0], new long[0], Map.of(), Map.of());
    }

    // trades resources and/or buildings and/or units; the letter and assets are only kept for
    // PEACE and TRADE proposals
    public static void propose(String from, Proposal.Type type, String to, int[] give, int[] ask, int payments,
                               String text, long[] giveBuildings, long[] askBuildings,
                               Map<String, Integer> giveUnits, Map<String, Integer> askUnits) {
        // The sender can be null when offline; msg skips null players, so validation messages are
        // then dropped.
        ServerPlayer sender = NationServerEvents.getPlayer(from);
        // Both nations must exist and differ; no other check on the sender is made here.
        if (from.equals(to)
                || NationServerEvents.getNation(from) == null
                || NationServerEvents.getNation(to) == null) {
            msg(sender, "diplomacy.reignofnether.invalid_target");
            return;
        }
        // The status is read once, before validation, and the type checks below use it.
        DiplomaticStatus status = getStatus(from, to);
        String toName = NationServerEvents.getDisplayName(to);

        boolean extras = type == Proposal.Type.PEACE || type == Proposal.Type.TRADE;
        // For ALLIANCE and TRIBUTE a letter and any assets are dropped rather than rejected.
        if (!extras) {
            text = "";
            giveBuildings = new long[0];
            askBuildings = new long[0];
            giveUnits = Map.of();
            askUnits = Map.of();
        }
        if (text == null) text = "";
        // Limits apply after stripping, so surrounding whitespace does not count: at most 300
        // characters of text and 64 building ids per side, with one over rejecting the whole
        // proposal.
        text = text.strip();
        // bound what may be stored
        if (text.length() > 300
                || giveBuildings.length > 64
                || askBuildings.length > 64) {
            msg(sender, "diplomacy.reignofnether.invalid_amount");
            return;
        }
        // unit counts must be within bounds
        for (Map<String, Integer> side : List.of(giveUnits, askUnits))
            for (int count : side.values())
                if (count < 0 || count > 1000) {
                    // Each unit count must lie from 0 to 1000. A zero count is accepted and still
                    // makes hasAssets true, since that test only checks whether a map is empty.
                    msg(sender, "diplomacy.reignofnether.invalid_amount");
                    return;
                }

        // asset checks come before any resource or coin amount is weighed
        String problem = AssetTransfer.checkBuildings(giveBuildings, from);
        if (problem == null) problem = AssetTransfer.checkBuildings(askBuildings, to);
        if (problem == null) problem = AssetTransfer.checkUnits(giveUnits, from);
        if (problem == null) problem = AssetTransfer.checkUnits(askUnits, to);
        // capitols cannot be traded
        if (problem == null && type == Proposal.Type.TRADE
                && (AssetTransfer.includesCapitol(giveBuildings) || AssetTransfer.includesCapitol(askBuildings)))
            problem = "diplomacy.reignofnether.deal.no_capitol_trade";
        // A capitol is refused only in a TRADE; a PEACE may name one, and accepting it ends in an
        // annexation in respond.
        if (problem != null) { msg(sender, problem); return; }
        // Counts building ids and unit entries only; the letter does not make a deal carry assets.
        boolean hasAssets = giveBuildings.length > 0 || askBuildings.length > 0
                || !giveUnits.isEmpty() || !askUnits.isEmpty();

        // Sums every entry of both sides, e.g. give {100, 0, 0, 0} and ask {0, 50, 0, 0} give 150.
        // Only TRADE uses the total, to refuse a deal that moves nothing.
        int total = 0;
        for (int[] side : new int[][]{give, ask})
            for (int i : side) {
                // Negative entries are refused; exchange settles by net difference, so a negative
                // give would pay the proposer instead of charging them.
                if (i < 0 || i > MAX_TRADE_AMOUNT) {
                    msg(sender, "diplomacy.reignofnether.invalid_amount"); return;
                }
                total += i;
            }

        switch (type) {
            case PEACE -> {
                // Peace can be proposed from WAR or NEUTRAL; PEACE and ALLIANCE already count as
                // peace.
                if (status == DiplomaticStatus.PEACE || status == DiplomaticStatus.ALLIANCE) {
                    msg(sender, "diplomacy.reignofnether.already_at_peace", toName); return;
                }
                // a peace may come with terms; the proposer must afford what they offer
                if (!canAfford(from, give)) {
                    // Only the proposer's side is checked now; the receiver's ask is checked at
                    // acceptance by exchange.
                    msg(sender, "diplomacy.reignofnether.cannot_afford_offer"); return;
                }
            }
            case ALLIANCE -> {
                // An alliance can be proposed from any status but ALLIANCE, WAR included.
                if (status == DiplomaticStatus.ALLIANCE) {
                    msg(sender, "diplomacy.reignofnether.already_allied", toName); return;
                }
                // alliances carry no terms
                give = new int[4]; ask = new int[4];
            }
            case TRADE -> {
                if (status.isHostile()) {
                    msg(sender, "diplomacy.reignofnether.no_trade_at_war", toName); return;
                }
                // Something must move: all-zero amounts with no buildings or units are refused,
                // and a letter alone does not count.
                if (total <= 0 && !hasAssets) {
                    msg(sender, "diplomacy.reignofnether.invalid_amount"); return;
                }
                if (!canAfford(from, give)) {
                    msg(sender, "diplomacy.reignofnether.cannot_afford_offer"); return;
                }
            }
            case TRIBUTE -> {
                if (status.isHostile()) {
                    msg(sender, "diplomacy.reignofnether.no_trade_at_war", toName); return;
                }
                // coins are either offered or demanded, never both, and only the coin field is used
                boolean offer = give[3] > 0;
                boolean demand = ask[3] > 0;
                if (offer == demand || payments < 1 || payments > MAX_TRIBUTE_PAYMENTS) {
                    msg(sender, "diplomacy.reignofnether.invalid_amount"); return;
                }
                // Resource fields are zeroed so only the coin amount survives into the proposal.
                give = new int[]{0, 0, 0, give[3]};
                ask = new int[]{0, 0, 0, ask[3]};
            }
        }

        // one pending proposal of each type per pair: re-proposing replaces the old one
        List<Integer> replaced = new ArrayList<>();
        // A replacement needs the same type, sender and receiver, so a peace from A to B does not
        // replace one from B to A, nor a trade from A to B.
        for (Proposal p : proposals.values())
            if (p.type == type && p.from.equals(from) && p.to.equals(to))
                replaced.add(p.id);
        replaced.forEach(DiplomacyServerEvents::removeProposal);

        // a deal with assets or a letter stays open longer
        boolean letter = hasAssets || !text.isEmpty();
        // Ids are taken with post-increment. Lifetime is 6000 ticks (5 minutes) with assets or a
        // letter, else 1800 ticks (90 seconds); payments are stored only for TRIBUTE.
        Proposal proposal = new Proposal(nextProposalId++, type, from, to, give, ask,
                type == Proposal.Type.TRIBUTE ? payments : 0,
                letter ? 6000 : 1800,
                text, giveBuildings, askBuildings, giveUnits, askUnits);

        // bots answer at once: they accept peace that asks nothing, gifts and tribute offers
        if (NationServerEvents.getNation(to).isBot) {
            // The proposal is put in the map first because respond looks it up by id. respond then
            // removes and settles it at once, and the bot's proposal is never sent to any client.
            boolean accept = (type == Proposal.Type.PEACE && proposal.asksNothing())
                    || proposal.isGift() || proposal.isTributeOffer();
            proposals.put(proposal.id, proposal);
            respond(to, proposal.id, accept);
            return;
        }

        // For a human receiver the proposal is stored, sent to both players' clients, and
        // confirmed to the sender with a key built from the type, e.g. proposal_sent.trade.
        proposals.put(proposal.id, proposal);
        sendProposalToInvolved(proposal);
        String fromName = NationServerEvents.getDisplayName(from);
        msg(sender, "diplomacy.reignofnether.proposal_sent." + type.name().toLowerCase(), toName);
        // An offline receiver gets no chat, but the proposal stays pending until it expires or is
        // answered.
        ServerPlayer receiver = NationServerEvents.getPlayer(to);
        if (receiver != null) {
            // the headline depends on the proposal type
            MutableComponent terms;
            // TRADE picks gift or trade wording, PEACE with a payment shows its terms, TRIBUTE
            // picks offer or demand, and every other case uses a plain key such as
            // proposal_received.alliance.
            if (type == Proposal.Type.TRADE) {
                terms = Component.translatable(proposal.isGift()
                        ? "diplomacy.reignofnether.proposal_received.gift"
                        : "diplomacy.reignofnether.proposal_received.trade",
                        fromName, formatResources(give), formatResources(ask));
            } else if (type == Proposal.Type.PEACE && proposal.hasPayment()) {
                terms = Component.translatable("diplomacy.reignofnether.proposal_received.peace_terms",
                        fromName, formatResources(give), formatResources(ask));
            } else if (type == Proposal.Type.TRIBUTE) {
                terms = Component.translatable(proposal.isTributeOffer()
                        ? "diplomacy.reignofnether.proposal_received.tribute_offer"
                        : "diplomacy.reignofnether.proposal_received.tribute_demand",
                        fromName, proposal.getTributeAmount(), proposal.payments);
            } else {
                terms = Component.translatable("diplomacy.reignofnether.proposal_received."
                        + type.name().toLowerCase(), fromName);
            }
            // An empty line sets the proposal apart from earlier chat.
            receiver.sendSystemMessage(Component.literal(""));
            receiver.sendSystemMessage(terms.withStyle(Style.EMPTY.withBold(true)));
            // Assets come on their own grey line, after the bold headline.
            if (proposal.hasAssets()) {
                receiver.sendSystemMessage(Component.translatable("diplomacy.reignofnether.deal.assets_line",
                        describeAssets(proposal.giveBuildings, proposal.giveUnits),
                        describeAssets(proposal.askBuildings, proposal.askUnits))
                        .withStyle(ChatFormatting.GRAY));
            }
            if (proposal.hasText()) {
                receiver.sendSystemMessage(Component.translatable("diplomacy.reignofnether.deal.letter_line",
                        fromName, proposal.text)
                        .withStyle(Style.EMPTY.withColor(0xE8D9B0).withItalic(true)));
            }
            // warn the receiver in red when their capitol is asked for
            if (proposal.askBuildings.length > 0 && AssetTransfer.includesCapitol(proposal.askBuildings))
                receiver.sendSystemMessage(Component.translatable("diplomacy.reignofnether.deal.capitol_warning")
                        .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
            // The answer links come last, after the terms, assets, letter and any capitol warning.
            receiver.sendSystemMessage(getAnswerButtons(proposal.id));
            // Both the sound and the chat lines go only to an online receiver.
            SoundClientboundPacket.playSoundForPlayer(SoundAction.CHAT, to);
        }
    }

    // client-clickable accept/decline chat links - run the same commands a human would type
    private static net.minecraft.network.chat.Component getAnswerButtons(int id) {
        // Clicking runs /diplomacy accept with the id through the command from onRegisterCommands,
        // so the answer reaches respond under the clicking player's name.
        net.minecraft.network.chat.MutableComponent accept = net.minecraft.network.chat.Component.translatable("diplomacy.reignofnether.accept_button")
                .withStyle(net.minecraft.network.chat.Style.EMPTY.withColor(net.minecraft.ChatFormatting.GREEN).withBold(true)
                .withClickEvent(new net.minecraft.network.chat.ClickEvent.RunCommand("/diplomacy accept " + id))
                .withHoverEvent(new net.minecraft.network.chat.HoverEvent.ShowText(
                        net.minecraft.network.chat.Component.translatable("diplomacy.reignofnether.accept_hover"))));
        net.minecraft.network.chat.MutableComponent decline = net.minecraft.network.chat.Component.translatable("diplomacy.reignofnether.decline_button")
                .withStyle(net.minecraft.network.chat.Style.EMPTY.withColor(net.minecraft.ChatFormatting.RED).withBold(true)
                .withClickEvent(new net.minecraft.network.chat.ClickEvent.RunCommand("/diplomacy decline " + id))
                .withHoverEvent(new net.minecraft.network.chat.HoverEvent.ShowText(
                        net.minecraft.network.chat.Component.translatable("diplomacy.reignofnether.decline_hover"))));
        // Two spaces indent the links and three separate them.
        return net.minecraft.network.chat.Component.literal("  ").append(accept)
                .append(net.minecraft.network.chat.Component.literal("   ")).append(decline);
    }

    public static void respond(String responder, int id, boolean accept) {
        Proposal p = proposals.get(id);
        // The id must exist and the responder must be its addressee; anyone else, including the
        // proposer, gets proposal_gone.
        if (p == null || !p.to.equals(responder)) {
            msg(NationServerEvents.getPlayer(responder), "diplomacy.reignofnether.proposal_gone"); return;
        }
        // Removed before anything else, so a later failure such as an already reached status or a
        // failed exchange still uses the proposal up.
        removeProposal(id);
        String fromName = NationServerEvents.getDisplayName(p.from);
        String toName = NationServerEvents.getDisplayName(p.to);
        ServerPlayer proposer = NationServerEvents.getPlayer(p.from);
        ServerPlayer receiver = NationServerEvents.getPlayer(p.to);

        // A decline tells both sides and changes nothing else.
        if (!accept) {
            msg(proposer, "diplomacy.reignofnether.declined", toName);
            msg(receiver, "diplomacy.reignofnether.you_declined", fromName);
            return;
        }
        switch (p.type) {
            case PEACE -> {
                // Accepting peace when already at peace or allied ends without a message.
                if (getStatus(p.from, p.to) == DiplomaticStatus.PEACE
                        || getStatus(p.from, p.to) == DiplomaticStatus.ALLIANCE)
                    return;
                // capitols in the deal are checked before the buildings move
                boolean takesReceiver = AssetTransfer.includesCapitol(p.askBuildings);
                // If the receiver's capitol is asked for, the receiver is annexed to the proposer
                // and an offered capitol is ignored; otherwise an offered capitol annexes the
                // proposer to the receiver.
                boolean givesProposer = AssetTransfer.includesCapitol(p.giveBuildings);

                // The settlement runs only when hasPayment holds; if it fails, the method returns
                // before any announcement or status change.
                if (p.hasPayment()) {
                    // the exchange is all or nothing: if it fails, there is no peace
                    if (!exchangeAll(p, proposer, receiver, fromName, toName)) return;
                    PlayerServerEvents.sendMessageToAllPlayers("diplomacy.reignofnether.peace_signed_terms", true,
                            fromName, toName, formatResources(giveOf(p)), formatResources(askOf(p)));
                } else {
                    PlayerServerEvents.sendMessageToAllPlayers("diplomacy.reignofnether.peace_signed", true,
                            fromName, toName);
                }
                // Order here: announce, then setStatus, which clears provocations and drops the
                // pair's other non-trade proposals, then sounds, then any annexation.
                announceExtras(p, fromName, toName);
                setStatus(p.from, p.to, DiplomaticStatus.PEACE);
                SoundClientboundPacket.playSoundForPlayer(SoundAction.ALLY, p.from);
                SoundClientboundPacket.playSoundForPlayer(SoundAction.ALLY, p.to);
                // a capitol in the deal settles it with an annexation
                if (takesReceiver) AssetTransfer.annex(p.to, p.from);
                else if (givesProposer) AssetTransfer.annex(p.from, p.to);
            }
            case ALLIANCE -> {
                // An alliance is accepted from any other status, WAR included, and setStatus ends
                // the pair's tributes only for WAR.
                if (getStatus(p.from, p.to) == DiplomaticStatus.ALLIANCE)
                    return;
                setStatus(p.from, p.to, DiplomaticStatus.ALLIANCE);
                PlayerServerEvents.sendMessageToAllPlayers("diplomacy.reignofnether.alliance_formed", true, fromName, toName);
                SoundClientboundPacket.playSoundForPlayer(SoundAction.ALLY, p.from);
                SoundClientboundPacket.playSoundForPlayer(SoundAction.ALLY, p.to);
            }
            case TRADE -> {
                // The status is checked again since it may have changed after proposing; only the
                // receiver is told, and the proposal is already gone.
                if (getStatus(p.from, p.to).isHostile()) {
                    msg(receiver, "diplomacy.reignofnether.no_trade_at_war", fromName); return;
                }
                // the whole deal goes through or none of it
                if (!exchangeAll(p, proposer, receiver, fromName, toName)) return;
                // A trade of resources only is not announced to everyone; only the two players
                // hear of it.
                if (p.hasAssets() || p.hasText()) announceExtras(p, fromName, toName);
                // mercantilism: each side gets a bonus on the resources it receives
                payMercantilismBonus(p.from, p.askFood, p.askWood, p.askOre);
                // Each side's bonus is based on what it receives: the proposer gets the ask, the
                // receiver the give. Example: give 100 food to a Mercantilism receiver, who gets
                // floor(100 * 0.15) = 15 more food. Coins earn no bonus.
                payMercantilismBonus(p.to, p.giveFood, p.giveWood, p.giveOre);
                msg(proposer, "diplomacy.reignofnether.trade_done", toName);
                msg(receiver, "diplomacy.reignofnether.trade_done", fromName);
                SoundClientboundPacket.playSoundForPlayer(SoundAction.BELL, p.from);
                SoundClientboundPacket.playSoundForPlayer(SoundAction.BELL, p.to);
            }
            case TRIBUTE -> {
                if (getStatus(p.from, p.to).isHostile()) {
                    msg(receiver, "diplomacy.reignofnether.no_trade_at_war", fromName); return;
                }
                // An offer makes the proposer pay and a demand makes the receiver pay. Example: A
                // demands 50 coins over 10 payments and B accepts, so startTribute(B, A, 50, 10).
                String payer = p.isTributeOffer() ? p.from : p.to;
                String payee = p.isTributeOffer() ? p.to : p.from;
                TreasuryServerEvents.startTribute(payer, payee, p.getTributeAmount(), p.payments);
                PlayerServerEvents.sendMessageToAllPlayers("diplomacy.reignofnether.tribute_agreed", true,
                        NationServerEvents.getDisplayName(payer), NationServerEvents.getDisplayName(payee),
                        p.getTributeAmount(), p.payments);
                SoundClientboundPacket.playSoundForPlayer(SoundAction.BELL, p.from);
                SoundClientboundPacket.playSoundForPlayer(SoundAction.BELL, p.to);
            }
        }
    }

    // amounts in the order food, wood, ore, coins
    private static int[] giveOf(Proposal p) {
        // Same index order as canAfford(int[]) and formatResources(int[]).
        return new int[]{p.giveFood, p.giveWood, p.giveOre, p.giveCoins};
    }

    private static int[] askOf(Proposal p) {
        return new int[]{p.askFood, p.askWood, p.askOre, p.askCoins};
    }

    // the resource and coin leg of the exchange, all-or-nothing in one settlement
    private static boolean exchange(Proposal p, @Nullable ServerPlayer proposer,
                                    @Nullable ServerPlayer receiver, String fromName) {
        // both sides must be able to pay before anything moves
        if (!canAfford(p.from, giveOf(p))) {
            // When the proposer can no longer pay, both players are told and nothing moves.
            msg(receiver, "diplomacy.reignofnether.trade_failed_other", fromName);
            msg(proposer, "diplomacy.reignofnether.trade_failed_you");
            return false;
        }
        if (!canAfford(p.to, askOf(p))) {
            msg(receiver, "diplomacy.reignofnether.trade_failed_you");
            return false;
        }
        // Each side changes by its net difference in a single call. Example: give 100 food, ask 40
        // wood; the proposer changes by (-100, +40, 0) and the receiver by (+100, -40, 0).
        ResourcesServerEvents.addSubtractResources(new Resources(p.from,
                p.askFood - p.giveFood, p.askWood - p.giveWood, p.askOre - p.giveOre));
        ResourcesServerEvents.addSubtractResources(new Resources(p.to,
                p.giveFood - p.askFood, p.giveWood - p.askWood, p.giveOre - p.askOre));
        // Coins are settled the same way: give 30 and ask 0 moves the proposer by -30 and the
        // receiver by +30.
        TreasuryServerEvents.addCoins(p.from, p.askCoins - p.giveCoins);
        TreasuryServerEvents.addCoins(p.to, p.giveCoins - p.askCoins);
        return true;
    }

    // the full settlement: coins, resources, buildings and units, or none of them. A player may have
    // lost what was offered between offer and answer, so everything is checked again here
    private static boolean exchangeAll(Proposal p, @Nullable ServerPlayer proposer,
                                       @Nullable ServerPlayer receiver,
                                       String fromName, String toName) {
        // every side is checked against everything on offer before the first thing moves
        String problem = AssetTransfer.checkBuildings(p.giveBuildings, p.from);
        if (problem == null) problem = AssetTransfer.checkUnits(p.giveUnits, p.from);
        // A problem on the proposer's side gives the proposer the exact key and tells the receiver
        // only that the other side failed.
        if (problem != null) {
            msg(receiver, "diplomacy.reignofnether.deal.failed_other", fromName);
            msg(proposer, problem);
            return false;
        }
        problem = AssetTransfer.checkBuildings(p.askBuildings, p.to);
        if (problem == null) problem = AssetTransfer.checkUnits(p.askUnits, p.to);
        // The mirror case: the receiver gets the exact problem and the proposer a failure naming
        // the receiver.
        if (problem != null) {
            msg(receiver, problem);
            msg(proposer, "diplomacy.reignofnether.deal.failed_other", toName);
            return false;
        }
        // Resources and coins settle only after all asset checks pass, and buildings and units
        // move only after that succeeds, so a resource shortfall leaves every asset where it was.
        if (!exchange(p, proposer, receiver, fromName)) return false;
        AssetTransfer.giveBuildings(p.giveBuildings, p.from, p.to);
        AssetTransfer.giveBuildings(p.askBuildings, p.to, p.from);
        AssetTransfer.giveUnits(p.giveUnits, p.from, p.to);
        AssetTransfer.giveUnits(p.askUnits, p.to, p.from);
        return true;
    }

    // announced to all players
    private static void announceExtras(Proposal p, String fromName, String toName) {
        // The assets line and the letter are announced independently; a deal with neither sends
        // nothing here.
        if (p.hasAssets())
            PlayerServerEvents.sendMessageToAllPlayers("diplomacy.reignofnether.deal.assets_announce", false,
                    fromName, describeAssets(p.giveBuildings, p.giveUnits),
                    toName, describeAssets(p.askBuildings, p.askUnits));
        if (p.hasText())
            PlayerServerEvents.sendMessageToAllPlayers("diplomacy.reignofnether.deal.letter_announce", false,
                    fromName, p.text);
    }

    // a deal's buildings and units as one line of chat; capitols are marked with a star
    public static net.minecraft.network.chat.Component describeAssets(long[] buildings,
                                                                      Map<String, Integer> units) {
        // Building ids that findBuilding cannot resolve are skipped; units show as count and
        // translated name, commas go only between items, and a list with nothing in it becomes the
        // "nothing" key.
        net.minecraft.network.chat.MutableComponent c = net.minecraft.network.chat.Component.empty();
        boolean any = false;
        for (long o : buildings) {
            Building b = AssetTransfer.findBuilding(o);
            if (b != null) {
                if (any) c.append(", ");
                c.append(net.minecraft.network.chat.Component.literal(b.name + (b.isCapitol ? " \u2605" : "")));
                any = true;
            }
        }
        for (Map.Entry<String, Integer> u : units.entrySet()) {
            if (any) c.append(", ");
            c.append(net.minecraft.network.chat.Component.literal(u.getValue() + " "))
                    .append(net.minecraft.network.chat.Component.translatable(AssetTransfer.unitNameKey(u.getKey())));
            any = true;
        }
        return any ? c : net.minecraft.network.chat.Component.translatable("diplomacy.reignofnether.nothing");
    }

    // sends both sides' unit counts for the deal screen
    public static void sendAssets(ServerPlayer player, String other) {
        // The player's own name is compared with the other name; empty, self or unknown names send
        // nothing.
        String me = player.getName().getString();
        if (other == null || other.isEmpty() || other.equals(me)
                || NationServerEvents.getNation(other) == null) return;
        NationClientboundPacket.sendAssets(player, other,
                AssetTransfer.countUnits(me), AssetTransfer.countUnits(other));
    }

    // Mercantilism: a share of the resources received in a trade is paid as a bonus
    private static final float MERCANTILISM_BONUS = 0.15f;

    /**
     * Each amount is floored on its own: 50 food, 6 wood, 0 ore give 7, 0, 0, because 7.5 and 0.9
     * round down. When all three floor to zero, no resources and no message are sent.
     */
    private static void payMercantilismBonus(String owner, int food, int wood, int ore) {
        if (!NationServerEvents.hasIdeology(owner, Ideology.MERCANTILISM))
            return;
        int bf = (int) Math.floor(food * MERCANTILISM_BONUS);
        int bw = (int) Math.floor(wood * MERCANTILISM_BONUS);
        int bo = (int) Math.floor(ore * MERCANTILISM_BONUS);
        if (bf + bw + bo <= 0)
            return;
        ResourcesServerEvents.addSubtractResources(new Resources(owner, bf, bw, bo));
        msg(NationServerEvents.getPlayer(owner), "diplomacy.reignofnether.mercantilism_bonus", formatResources(bf, bw, bo));
    }

    /**
     * A new list of the same Proposal objects; changing the list does not touch the map.
     */
    public static List<Proposal> getProposals() {
        return new ArrayList<>(proposals.values());
    }

    /**
     * Only the proposer can cancel; any other name, or an unknown id, is ignored without a
     * message.
     */
    public static void cancelProposal(String playerName, int id) {
        Proposal p = proposals.get(id);
        if (p != null && p.from.equals(playerName))
            removeProposal(id);
    }

    // --- declarations ---------------------------------------------------------------------

    public static void declareWar(String from, String to) {
        ServerPlayer sender = NationServerEvents.getPlayer(from);
        // Only the target nation must exist; a self-declaration is ignored without a message.
        if (from.equals(to) || NationServerEvents.getNation(to) == null)
            return;

        DiplomaticStatus status = getStatus(from, to);
        String toName = NationServerEvents.getDisplayName(to);
        if (status.isHostile()) {
            msg(sender, "diplomacy.reignofnether.already_at_war", toName);
            return;
        }
        // an alliance must be broken before war can be declared
        if (status == DiplomaticStatus.ALLIANCE) {
            // The sender's client is sent the pair's current ALLIANCE status again.
            msg(sender, "diplomacy.reignofnether.break_alliance_first", toName);
            if (sender != null)
                syncStatus(from, to, sender);
            return;
        }
        // Read before setStatus, which would otherwise already show WAR.
        boolean brokeTreaty = status == DiplomaticStatus.PEACE;
        // Besides recording the war, this ends any alliance and tributes, clears provocations and
        // drops non-trade proposals between the pair.
        setStatus(from, to, DiplomaticStatus.WAR);
        PlayerServerEvents.sendMessageToAllPlayers(brokeTreaty
                        ? "diplomacy.reignofnether.war_declared_treaty_broken"
                        : "diplomacy.reignofnether.war_declared",
                true, NationServerEvents.getDisplayName(from), toName);
        SoundClientboundPacket.playSoundForPlayer(SoundAction.ENEMY, from);
        SoundClientboundPacket.playSoundForPlayer(SoundAction.ENEMY, to);
    }

    public static void breakAlliance(String from, String to) {
        ServerPlayer sender = NationServerEvents.getPlayer(from);
        // Breaking an alliance leads to NEUTRAL with both set entries cleared, so a bot pair or a
        // game under start-at-war reads WAR right after.
        if (getStatus(from, to) != DiplomaticStatus.ALLIANCE) {
            msg(sender, "diplomacy.reignofnether.not_allied", NationServerEvents.getDisplayName(to));
            return;
        }
        setStatus(from, to, DiplomaticStatus.NEUTRAL);
        PlayerServerEvents.sendMessageToAllPlayers("diplomacy.reignofnether.alliance_broken", true,
                NationServerEvents.getDisplayName(from), NationServerEvents.getDisplayName(to));
        SoundClientboundPacket.playSoundForPlayer(SoundAction.ENEMY, from);
        SoundClientboundPacket.playSoundForPlayer(SoundAction.ENEMY, to);
    }

    // --- incidents ------------------------------------------------------------------------

    // called when aggressor attacks victim. Between neutral nations the victim may then strike back
    // at the aggressor for SELF_DEFENCE_TICKS, and is warned (at most once per INCIDENT_WARNING_TICKS).
    public static void onIncident(String aggressor, String victim) {
        // Same guards as canEngage: no recording for self-hits or missing names.
        if (aggressor == null || victim == null || aggressor.isEmpty() || victim.isEmpty() || aggressor.equals(victim))
            return;
        // Only NEUTRAL pairs record incidents; attacks at WAR, and the spy hits allowed at PEACE,
        // leave no provocation.
        if (getStatus(aggressor, victim) != DiplomaticStatus.NEUTRAL
                || NationServerEvents.getNation(aggressor) == null
                || NationServerEvents.getNation(victim) == null)
            return;

        long now = NationServerEvents.getGameTime();
        String key = directedKey(victim, aggressor);
        // refresh the provocation, but only sync to clients when it changed noticeably - units can
        // attack every tick and the client only needs the countdown
        Long until = provokedUntil.get(key);
        // Every hit extends the window to a full SELF_DEFENCE_TICKS from now.
        provokedUntil.put(key, now + SELF_DEFENCE_TICKS);
        // Clients are resynced only when the old end lay more than 100 ticks short of the new one.
        // Example: a hit at 1000 stores 2200 and syncs; a hit at 1050 needs 2200 < 2150 and skips;
        // a hit at 1101 needs 2200 < 2201 and syncs.
        if (until == null || until < now + SELF_DEFENCE_TICKS - 100)
            syncProvocation(victim, aggressor, SELF_DEFENCE_TICKS, null);

        Long lastWarned = lastIncidentWarning.get(key);
        // Warns when more than 600 ticks have passed since the last warning; the timestamp is
        // updated even if the victim is offline.
        if (lastWarned == null || now - lastWarned > INCIDENT_WARNING_TICKS) {
            lastIncidentWarning.put(key, now);
            ServerPlayer victimPlayer = NationServerEvents.getPlayer(victim);
            if (victimPlayer != null) {
                victimPlayer.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                        "diplomacy.reignofnether.incident", NationServerEvents.getDisplayName(aggressor),
                        SELF_DEFENCE_TICKS / 20).withStyle(net.minecraft.network.chat.Style.EMPTY.withColor(0xFF9A3C)));
                SoundClientboundPacket.playSoundForPlayer(SoundAction.ENEMY, victim);
            }
        }
    }

    private static void clearProvocation(String victim, String aggressor) {
        // Clients are told only if an entry was actually removed.
        if (provokedUntil.remove(directedKey(victim, aggressor)) != null)
            syncProvocation(victim, aggressor, 0, null);
    }

    // --- helpers --------------------------------------------------------------------------

    private static boolean canAfford(String owner, int food, int wood, int ore) {
        // Each resource type is checked on its own; coins are handled by the array form.
        return ResourcesServerEvents.canAfford(owner, ResourceName.FOOD, food)
                && ResourcesServerEvents.canAfford(owner, ResourceName.WOOD, wood)
                && ResourcesServerEvents.canAfford(owner, ResourceName.ORE, ore);
    }

    // the full exchange vector - resources and coins
    private static boolean canAfford(String owner, int[] amounts) {
        // The array needs at least four entries, with index 3 as coins.
        return canAfford(owner, amounts[0], amounts[1], amounts[2])
                && TreasuryServerEvents.getCoins(owner) >= amounts[3];
    }

    // resources as one chat line in the icon font: the amount before each icon, zero amounts left off
    public static net.minecraft.network.chat.Component formatResources(int food, int wood, int ore) {
        // The coin slot is 0, so no coin icon is shown.
        return formatResources(new int[]{food, wood, ore, 0});
    }

    // food, wood, ore and coins in the icon font
    public static net.minecraft.network.chat.Component formatResources(int[] amounts) {
        // glyphs of the resource_icons font
        String[] icons = {"\uE000", "\uE001", "\uE002", "\uE008"};
        java.util.List<String> parts = new java.util.ArrayList<>();
        // Only positive amounts are shown. Example: {100, 0, 25, 0} becomes "100 " plus the first
        // icon, two spaces, then "25 " plus the third icon.
        for (int i = 0; i < 4; i++)
            if (amounts[i] > 0)
                parts.add(amounts[i] + " " + icons[i]);
        // All zero or negative amounts produce the "nothing" key rather than an empty line.
        if (parts.isEmpty())
            return net.minecraft.network.chat.Component.translatable("diplomacy.reignofnether.nothing");
        return net.minecraft.network.chat.Component.literal(String.join("  ", parts))
                .withStyle(net.minecraft.network.chat.Style.EMPTY.withFont(
                        new net.minecraft.network.chat.FontDescription.Resource(
                                net.minecraft.resources.Identifier.fromNamespaceAndPath("reignofnether", "resource_icons"))));
    }

    /**
     * Skipping null lets callers pass offline players without checks.
     */
    private static void msg(ServerPlayer player, String key, Object... args) {
        if (player != null)
            player.sendSystemMessage(Component.translatable(key, args));
    }

    private static void sendProposalToInvolved(Proposal p) {
        ServerPlayer from = NationServerEvents.getPlayer(p.from);
        ServerPlayer to = NationServerEvents.getPlayer(p.to);
        if (from != null)
            NationClientboundPacket.addProposal(p, from);
        // The reference check avoids sending the same proposal twice to one player object.
        if (to != null && to != from)
            NationClientboundPacket.addProposal(p, to);
    }

    private static void removeProposal(int id) {
        // Clients are told only when an entry was actually removed, so a repeated removal sends
        // nothing.
        if (proposals.remove(id) != null)
            NationClientboundPacket.removeProposal(id);
    }

    public static void tick() {
        // The rule is read every tick, but clients hear only of a change.
        boolean startAtWar = isStartAtWar();
        if (startAtWar != lastStartAtWar) {
            lastStartAtWar = startAtWar;
            NationClientboundPacket.setRules(startAtWar, null);
        }

        long now = NationServerEvents.getGameTime();
        // Every 200 ticks, or 10 seconds, lapsed provocations and stale warning times are dropped.
        if (now % 200 == 0) {
            // trim expired entries so the maps stay small
            provokedUntil.values().removeIf(until -> until <= now);
            lastIncidentWarning.values().removeIf(tick -> now - tick > INCIDENT_WARNING_TICKS);
        }

        List<Proposal> expired = new ArrayList<>();
        for (Proposal p : proposals.values()) {
            // Every proposal loses one tick per call, so a plain proposal expires after 1800
            // calls. Expired ones are collected first and removed after the loop.
            if (--p.ticksLeft <= 0)
                expired.add(p);
        }
        for (Proposal p : expired) {
            removeProposal(p.id);
            // Only the proposer is told of the expiry.
            msg(NationServerEvents.getPlayer(p.from), "diplomacy.reignofnether.expired",
                    NationServerEvents.getDisplayName(p.to));
        }
    }

    /**
     * Drops proposals, set entries and provocations that name the player on either side, plus
     * their tributes. Keys are split on "\0" and matched by whole name, so a key holding "ab" does
     * not match "a".
     */
    public static void removeAllFor(String playerName) {
        List<Integer> ids = new ArrayList<>();
        for (Proposal p : proposals.values())
            if (p.involves(playerName))
                ids.add(p.id);
        ids.forEach(DiplomacyServerEvents::removeProposal);
        peacePairs.removeIf(k -> Arrays.asList(k.split("\0")).contains(playerName));
        warPairs.removeIf(k -> Arrays.asList(k.split("\0")).contains(playerName));
        TreasuryServerEvents.removeTributesFor(playerName);
        provokedUntil.keySet().removeIf(k -> Arrays.asList(k.split("\0")).contains(playerName));
    }

    public static void resetAll() {
        // The key set is copied so removeProposal can change the map during the loop; each removal
        // also notifies clients.
        for (Integer id : new ArrayList<>(proposals.keySet()))
            removeProposal(id);
        peacePairs.clear();
        warPairs.clear();
        provokedUntil.clear();
        lastIncidentWarning.clear();
    }

    // --- sync + persistence ---------------------------------------------------------------

    private static void syncStatus(String a, String b, ServerPlayer target) {
        // The status is resolved through getStatus, so defaults are sent as well.
        NationClientboundPacket.setStatus(a, b, getStatus(a, b), target);
    }

    private static void syncProvocation(String victim, String aggressor, int ticksLeft, ServerPlayer target) {
        NationClientboundPacket.setProvoked(victim, aggressor, ticksLeft, target);
    }

    /**
     * Sends the rules, every unordered nation pair once, every live provocation with its remaining
     * ticks, and each proposal the player is part of.
     */
    public static void syncAllTo(ServerPlayer player) {
        NationClientboundPacket.setRules(isStartAtWar(), player);
        Set<String> sent = new HashSet<>();
        List<Nation> nations = new ArrayList<>(NationServerEvents.getNations());
        for (Nation a : nations)
            for (Nation b : nations) {
                if (a == b)
                    continue;
                // Each pair is met twice, as (A, B) and (B, A), but both give the same key, so n
                // nations make n(n-1)/2 sends.
                String key = pairKey(a.ownerName, b.ownerName);
                if (sent.add(key))
                    syncStatus(a.ownerName, b.ownerName, player);
            }
        long now = NationServerEvents.getGameTime();
        provokedUntil.forEach((key, until) -> {
            String[] names = key.split("\0");
            // Remaining ticks are sent rather than the end tick; a key that does not split into
            // two names is skipped.
            if (names.length == 2 && until > now)
                syncProvocation(names[0], names[1], (int) (until - now), player);
        });
        String name = player.getName().getString();
        for (Proposal p : proposals.values())
            if (p.involves(name))
                NationClientboundPacket.addProposal(p, player);
    }

    public static void writeToSave(NationSaveData data) {
        // Peace keys are split back into two-name arrays; alliance keys in the set are written
        // with them.
        data.peacePairs.clear();
        for (String key : peacePairs)
            data.peacePairs.add(key.split("\0"));
        data.alliancePairs.clear();
        // each alliance pair is written once
        Set<String> seen = new HashSet<>();
        for (Nation n : NationServerEvents.getNations()) {
            // Each alliance is seen from both sides, and the seen set keeps only the first.
            for (String ally : AlliancesServerEvents.getAllAllies(n.ownerName)) {
                String key = pairKey(n.ownerName, ally);
                if (seen.add(key))
                    data.alliancePairs.add(new String[]{n.ownerName, ally});
            }
        }
        // The truce list is always written empty.
        data.truceEndTicks.clear();
        // war pairs are stored with a zero start tick
        data.warStartTicks.clear();
        // War keys are stored as joined pairKey strings, and readFromSave adds them back as they
        // are.
        for (String key : warPairs)
            data.warStartTicks.put(key, 0L);
    }

    public static void readFromSave(NationSaveData data) {
        peacePairs.clear();
        // Re-keying through pairKey makes the saved order of the two names irrelevant.
        for (String[] pair : data.peacePairs)
            if (pair.length == 2)
                peacePairs.add(pairKey(pair[0], pair[1]));
        // restore alliances missing from the alliance registry
        for (String[] pair : data.alliancePairs) {
            // An alliance is added only if missing; its peace key comes back through the peace
            // list, which writeToSave filled from peacePairs.
            if (pair.length == 2 && !AlliancesServerEvents.isAllied(pair[0], pair[1]))
                AlliancesServerEvents.addAlliance(pair[0], pair[1]);
        }
        warPairs.clear();
        // War entries are taken from the map keys; the stored ticks are not used.
        warPairs.addAll(data.warStartTicks.keySet());
        provokedUntil.clear();
        lastIncidentWarning.clear();
        lastStartAtWar = isStartAtWar();
        proposals.clear(); // not persisted
    }

    // the accept/decline links of a proposal run these, as the addressee
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent evt) {
        evt.getDispatcher().register(Commands.literal("diplomacy")
                .then(Commands.literal("accept").then(Commands.argument("id", IntegerArgumentType.integer())
                        .executes(ctx -> answer(ctx.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(ctx, "id"), true))))
                .then(Commands.literal("decline").then(Commands.argument("id", IntegerArgumentType.integer())
                        .executes(ctx -> answer(ctx.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(ctx, "id"), false)))));
    }

    /**
     * Always returns 1, whether respond accepted, declined or refused the answer.
     */
    private static int answer(ServerPlayer player, int id, boolean accept) {
        respond(player.getName().getString(), id, accept);
        return 1;
    }

    // --- combat gate ----------------------------------------------------------------------

    public static String getOwnerName(Entity entity) {
        // Entities that are neither units nor players give null, which onLivingAttack lets through
        // ungated.
        if (entity instanceof Unit unit)
            return unit.getOwnerName();
        if (entity instanceof Player player)
            return player.getName().getString();
        return null;
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent evt) {
        // Only the server side is gated.
        if (evt.getEntity().level().isClientSide())
            return;
        Entity attacker = evt.getSource().getEntity();
        // Only hits on units are gated; attacks on players always go through.
        if (attacker == null || !(evt.getEntity() instanceof Unit))
            return;
        String attackerOwner = getOwnerName(attacker);
        String victimOwner = getOwnerName(evt.getEntity());
        // Hits between entities of one owner, or with no owner on either side, go through.
        if (attackerOwner == null || victimOwner == null || attackerOwner.equals(victimOwner))
            return;

        // A cancelled hit records nothing. An allowed hit always calls onIncident, which acts only
        // for NEUTRAL pairs, so a victim striking back also provokes the first aggressor: V
        // hitting X stores "X\0V".
        if (!canEngage(attackerOwner, victimOwner, evt.getEntity()))
            evt.setCanceled(true);
        else
            onIncident(attackerOwner, victimOwner);
    }
}
