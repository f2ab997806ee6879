package com.britenix.reignofnether.astral;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.research.ResearchServerEvents;
import com.britenix.reignofnether.treasury.EconomyMatch;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.packets.UnitActionServerboundPacket;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class AstralTest {

    // the Ascend button armed, then the unit clicked: the building's ability packet
    // (an id, not the entity: test method signatures must not load host classes before the launcher's mixins)
    private static void ascend(Building obs, int unitId) {
        UnitActionServerboundPacket.sendToServer("A", UnitAction.ASCEND, unitId, new int[0], null, obs.originPos, false);
        // One tick lets the server handle the packet before the result is checked.
        Launcher.tick(1);
    }

    // an Observatory gathers essence; Ascend names what is short, then ascends; essence survives a restart
    @Test
    void observatoryEssenceAscendAndRestart() throws Exception {
        try (EconomyMatch m = new EconomyMatch()) {
            m.setResources("A", 50000, 50000, 50000);
            ResearchServerEvents.addCheat("A", "operationcwal"); // essence 20 times faster: a point in 600 ticks
            Building obs = m.placeAndBuild("Astral Observatory", new BlockPos(30, 64, 30));
            LivingEntity unit = m.workers("A").get(0);

            // With no essence yet, this first try is refused.
            ascend(obs, unit.getId());
            assertTrue(m.told("A", "hud.reignofnether.ascend_no_essence"));
            Launcher.tick(600);
            assertTrue(AstralServerEvents.getEssence("A") >= 1f);
            // The client's copy is checked too, so the sync to the client is covered.
            assertTrue(AstralState.getClientEssence("A") >= 1f);

            // food is enough, wood and ore are not: the warning names those two alone
            m.setResources("A", 400, 399, 0);
            ascend(obs, unit.getId());
            assertTrue(m.told("A", "resources.reignofnether.insufficient", Component.translatable("resources.reignofnether.list",
                    Component.translatable("resources.reignofnether.wood"), Component.translatable("resources.reignofnether.ore"))));
            // Refused: the unit is not ascended.
            assertFalse(AstralState.isAscended(unit));

            m.setResources("A", 500, 500, 500);
            float health = unit.getMaxHealth(), essence = AstralServerEvents.getEssence("A");
            ascend(obs, unit.getId());
            // Cost is 400 food, as 500 leaves 100; the 400, 399, 0 try above shows food 400 is
            // enough and wood needs more than 399.
            assertEquals(100, m.resources("A").food);
            // About a whole point is spent; the 0.9 margin leaves room for essence still accruing.
            assertTrue(AstralServerEvents.getEssence("A") < essence - 0.9f);
            Launcher.tick(45); // the ceremony
            assertTrue(AstralState.isAscended(unit));
            assertTrue(AstralState.clientAscendedIds.contains(unit.getId()));
            // Ascension raises max health by half: 20 becomes 30.
            assertEquals(health * 1.5f, unit.getMaxHealth(), 0.01f);
            ascend(obs, unit.getId());
            assertTrue(m.told("A", "hud.reignofnether.ascend_already"));

            essence = AstralServerEvents.getEssence("A");
            // Essence read after the restart must match within 0.01, so it is saved with the
            // world.
            m.restart();
            assertEquals(essence, AstralServerEvents.getEssence("A"), 0.01f);
        }
    }
}
