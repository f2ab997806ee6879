/*
 * Runs A's economy through one match in order, each step building on the balances the last one
 * left: the Mint, market trades, taxes, a two-instalment tribute to B, and a restart that must
 * keep both players' coins. Each treasury action is a packet followed by one tick, after which
 * TreasuryServerEvents and the match's resources are read.
 */
package com.britenix.reignofnether.treasury;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.nation.DiplomacyServerEvents;
import com.britenix.reignofnether.nation.NationServerboundPacket;
import com.britenix.reignofnether.nation.Proposal;
import com.britenix.reignofnether.resources.ResourceName;
import com.britenix.reignofnether.treasury.TreasuryServerEvents.Action;
import com.britenix.reignofnether.unit.UnitServerEvents;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class TreasuryTest {

    /**
     * Without the tick the action would still be unhandled when the caller checks the result.
     */
    private static void click(Action action) {
        TreasuryServerboundPacket.send(action);
        Launcher.tick(1);
    }

    // mint, market, taxes, a tribute's instalments, and coins kept over a restart
    @Test
    void mintMarketTaxesTributeAndRestart() throws Exception {
        try (EconomyMatch m = new EconomyMatch()) {
            click(Action.MINT); // no Mint yet
            assertTrue(m.told("A", "hud.reignofnether.coins_need_mint"));
            // Enough to pay for the Mint; reset to 1000 right after, so the later amounts start
            // from a known base.
            m.setResources("A", 5000, 5000, 5000);
            m.placeAndBuild("Mint", new BlockPos(20, 64, 20));
            m.setResources("A", 1000, 1000, 1000);

            click(Action.MINT);
            assertEquals(TreasuryServerEvents.MINT_COINS, TreasuryServerEvents.getCoins("A"));
            assertEquals(1000 - TreasuryServerEvents.MINT_ORE, m.resources("A").ore);
            assertEquals(55, TreasuryClient.getCoins("A"));

            // 55 coins don't buy a lot at 60: refused, nothing changes
            click(Action.BUY_FOOD);
            assertTrue(m.told("A", "hud.reignofnether.coins_not_enough", 60));
            assertEquals(55, TreasuryServerEvents.getCoins("A"));
            assertEquals(1000, m.resources("A").food);

            click(Action.SELL_WOOD); // 70% of 60
            // Selling 100 wood pays 42, which is 70% of the price of 60, so 55 + 42 = 97.
            assertEquals(55 + 42, TreasuryServerEvents.getCoins("A"));
            assertEquals(900, m.resources("A").wood);
            // Now affordable: 97 - 60 = 37 coins left and 100 more food.
            click(Action.BUY_FOOD);
            assertEquals(97 - 60, TreasuryServerEvents.getCoins("A"));
            assertEquals(1100, m.resources("A").food);
            // Each trade moves its price: buying food raised it and selling wood lowered it.
            assertTrue(TreasuryServerEvents.getBuyPrice(ResourceName.FOOD) > 60);
            assertTrue(TreasuryServerEvents.getBuyPrice(ResourceName.WOOD) < 60);

            // one collection in any 400 ticks: 5 coins and one more per 4 population
            int pop = UnitServerEvents.getCurrentPopulation(m.level(), "A");
            int before = TreasuryServerEvents.getCoins("A");
            // One full interval holds exactly one collection; for example, a population of 6 gives
            // round(5 + 1.5) = 7 coins.
            Launcher.tick(TreasuryServerEvents.TAX_INTERVAL);
            assertEquals(before + Math.round(5 + pop / 4f), TreasuryServerEvents.getCoins("A"));

            // A offers B 10 coins twice; B (no Mint, no taxes) receives each instalment
            NationServerboundPacket.propose(Proposal.Type.TRIBUTE, "B", new int[]{0, 0, 0, 10}, new int[4], 2);
            Launcher.tick(1);
            var proposals = DiplomacyServerEvents.getProposals();
            // The newest proposal is last in the list, so its id is the one just made.
            int id = proposals.get(proposals.size() - 1).id;
            Launcher.server().getCommands().performPrefixedCommand(m.b.createCommandSourceStack(), "/diplomacy accept " + id);
            // Two ticks let the acceptance run and the first instalment land.
            Launcher.tick(2);
            assertEquals(10, TreasuryServerEvents.getCoins("B"));
            Launcher.tick(TreasuryServerEvents.TRIBUTE_INTERVAL);
            assertEquals(20, TreasuryServerEvents.getCoins("B"));
            assertTrue(TreasuryServerEvents.getTributes().isEmpty());

            int coinsA = TreasuryServerEvents.getCoins("A");
            // The restart reloads the same world, so the counts below must come from what was
            // saved.
            m.restart();
            assertEquals(coinsA, TreasuryServerEvents.getCoins("A"));
            assertEquals(20, TreasuryServerEvents.getCoins("B"));
        }
    }
}
