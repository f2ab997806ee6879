/*
 * Exercises diplomacy in a NationMatch with players A and B. A proposes through client packets, B
 * answers with the /diplomacy command, and results are read from the server's status table, the
 * client's copy and whether a real hit lands. A packet needs a tick before the server has handled
 * it. The direct server calls used here (respond, declareWar, startRTSBot) are checked with no
 * tick between.
 */
package com.britenix.reignofnether.nation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.util.Faction;

import java.util.Map;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DiplomacyTest {

    /**
     * Takes the newest proposal from the end of the list, so callers read it right after the tick
     * that created it. An empty list throws.
     */
    private static int lastProposalId() {
        var all = DiplomacyServerEvents.getProposals();
        return all.get(all.size() - 1).id;
    }

    // true when a hit of A's unit on B's unit lands
    private static boolean hitLands(NationMatch m) {
        LivingEntity attacker = m.unitOf("A"), victim = m.unitOf("B");
        // Resetting invulnerableTime keeps the damage cooldown from a previous hit from swallowing
        // this one.
        victim.invulnerableTime = 0;
        float before = victim.getHealth();
        // A hit of 1 from A's unit; a drop in health shows the combat gate let it through.
        victim.hurtServer(m.level(), m.level().damageSources().mobAttack(attacker), 1.0F);
        return victim.getHealth() < before;
    }

    // A offers peace, B accepts by the chat link's command; the combat gate follows the status
    @Test
    void peaceAcceptedByCommandForbidsAttacksUntilWarIsDeclared() throws Exception {
        try (NationMatch m = new NationMatch()) {
            // The six numbers are resource amounts. In the trade below, the second is 50 wood
            // given and the fourth is 20 food asked.
            NationServerboundPacket.propose(Proposal.Type.PEACE, "B", 0, 0, 0, 0, 0, 0);
            Launcher.tick(1);
            int id = lastProposalId();
            m.commandAsB("/diplomacy accept " + id);
            Launcher.tick(1);
            assertEquals(DiplomaticStatus.PEACE, DiplomacyServerEvents.getStatus("A", "B"));
            // The status is checked from both sides and on the client, since each must agree.
            assertEquals(DiplomaticStatus.PEACE, DiplomacyServerEvents.getStatus("B", "A"));
            assertEquals(DiplomaticStatus.PEACE, NationClient.getStatus("A", "B"));
            assertFalse(hitLands(m));

            // A declares war, and reading B toward A shows the change holds on both sides.
            NationServerboundPacket.declareWar("B");
            Launcher.tick(1);
            assertEquals(DiplomaticStatus.WAR, DiplomacyServerEvents.getStatus("B", "A"));
            assertEquals(DiplomaticStatus.WAR, NationClient.getStatus("A", "B"));
            assertTrue(hitLands(m));
        }
    }

    // alliances, trades, lapsing and declining, bots, and what survives a restart
    @Test
    void statusChangesTradesLapsesBotsAndRestart() throws Exception {
        try (NationMatch m = new NationMatch()) {
            NationServerboundPacket.propose(Proposal.Type.ALLIANCE, "B", 0, 0, 0, 0, 0, 0);
            Launcher.tick(1);
            int id = lastProposalId();
            // A answering its own proposal is refused with proposal_gone, and the proposal stays
            // open for B to accept.
            DiplomacyServerEvents.respond("A", id, true); // only the addressee may answer
            assertTrue(m.told("A", "diplomacy.reignofnether.proposal_gone"));
            m.commandAsB("/diplomacy accept " + id);
            assertEquals(DiplomaticStatus.ALLIANCE, DiplomacyServerEvents.getStatus("A", "B"));
            // Declaring war on an ally leaves the alliance in place; it must be broken first.
            NationServerboundPacket.declareWar("B");
            Launcher.tick(1);
            assertEquals(DiplomaticStatus.ALLIANCE, DiplomacyServerEvents.getStatus("A", "B"));
            NationServerboundPacket.breakAlliance("B");
            Launcher.tick(1);
            // Breaking the alliance goes to NEUTRAL, not to WAR.
            assertEquals(DiplomaticStatus.NEUTRAL, DiplomacyServerEvents.getStatus("A", "B"));

            // a trade moves what it names: A gives 50 wood for 20 food
            int aWood = ResourcesServerEvents.getResources("A").wood, bFood = ResourcesServerEvents.getResources("B").food;
            NationServerboundPacket.propose(Proposal.Type.TRADE, "B", 0, 50, 0, 20, 0, 0);
            Launcher.tick(1);
            m.commandAsB("/diplomacy accept " + lastProposalId());
            // No tick is needed after the command, which the server runs at once. A is down 50
            // wood and B is down 20 food from the amounts read before proposing.
            assertEquals(aWood - 50, ResourcesServerEvents.getResources("A").wood);
            assertEquals(bFood - 20, ResourcesServerEvents.getResources("B").food);

            // an unanswered proposal lapses; a declined one changes nothing
            NationServerboundPacket.propose(Proposal.Type.PEACE, "B", 0, 0, 0, 0, 0, 0);
            // One tick past the lifetime removes the proposal, and A is told it lapsed with B
            // named.
            Launcher.tick(Proposal.LIFETIME_TICKS + 1);
            assertTrue(DiplomacyServerEvents.getProposals().isEmpty());
            assertTrue(m.told("A", "diplomacy.reignofnether.expired", "B"));
            NationServerboundPacket.propose(Proposal.Type.PEACE, "B", 0, 0, 0, 0, 0, 0);
            Launcher.tick(1);
            m.commandAsB("/diplomacy decline " + lastProposalId());
            assertEquals(DiplomaticStatus.NEUTRAL, DiplomacyServerEvents.getStatus("A", "B"));

            // a bot starts at war and answers at once: it takes a peace that asks nothing
            PlayerServerEvents.startRTSBot("Bot", new Vec3(-400.5, 64, 0.5), Faction.VILLAGERS);
            assertEquals(DiplomaticStatus.WAR, DiplomacyServerEvents.getStatus("A", "Bot"));
            NationServerboundPacket.propose(Proposal.Type.PEACE, "Bot", 0, 0, 0, 0, 0, 0);
            Launcher.tick(1);
            assertEquals(DiplomaticStatus.PEACE, DiplomacyServerEvents.getStatus("A", "Bot"));

            // what is saved: an alliance (A-B), a war (A-C) and a peace with a bot (A-Bot)
            ServerPlayer c = Launcher.server().getPlayerList().connect("C", false);
            PlayerServerEvents.startRTS(c.getId(), new Vec3(0.5, 64, 400.5), Faction.VILLAGERS);
            NationServerboundPacket.propose(Proposal.Type.ALLIANCE, "B", 0, 0, 0, 0, 0, 0);
            Launcher.tick(1);
            m.commandAsB("/diplomacy accept " + lastProposalId());
            NationServerboundPacket.declareWar("C");
            Launcher.tick(1);
            // NationMatch's restart also ticks twice so both players are back before the statuses
            // are read.
            m.restart();
            assertEquals(DiplomaticStatus.ALLIANCE, DiplomacyServerEvents.getStatus("A", "B"));
            assertEquals(DiplomaticStatus.WAR, DiplomacyServerEvents.getStatus("A", "C"));
            assertEquals(DiplomaticStatus.PEACE, DiplomacyServerEvents.getStatus("A", "Bot"));
        }
    }

    // a peace that hands over the loser's capitol annexes the loser: all it owns goes to the winner
    @Test
    void peaceDealGivingACapitolAnnexesTheLoser() throws Exception {
        try (NationMatch m = new NationMatch()) {
            // War is declared directly so that the peace has something to end.
            DiplomacyServerEvents.declareWar("A", "B");
            Building capitol = m.builtCapitol("B", new BlockPos(400, 64, 20));
            // The second position list holds the capitol's origin packed with asLong. The zero
            // amounts, empty list and empty maps ask nothing else.
            NationServerboundPacket.proposeDeal(Proposal.Type.PEACE, "B", new int[4], new int[4], "Yield.",
                    new long[0], new long[]{capitol.originPos.asLong()}, Map.of(), Map.of());
            Launcher.tick(1);
            m.commandAsB("/diplomacy accept " + lastProposalId());
            Launcher.tick(1);
            assertEquals("A", capitol.ownerName);
            assertFalse(PlayerServerEvents.isRTSPlayer("B"));
            assertEquals(null, NationServerEvents.getNation("B"));
            // Units are filtered by level because the unit list still holds units of worlds
            // stopped earlier in this process.
            for (LivingEntity le : UnitServerEvents.getAllUnits())
                assertFalse(le.level() == m.level() && "B".equals(((Unit) le).getOwnerName()));
        }
    }
}
