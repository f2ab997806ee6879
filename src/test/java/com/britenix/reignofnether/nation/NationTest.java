package com.britenix.reignofnether.nation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.ClientInput;
import com.britenix.reignofnether.nation.gui.NationScreen;
import com.britenix.reignofnether.resources.ResourcesServerEvents;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class NationTest {

    // F6 (key 63) opens the nation window; the same key closes it again
    @Test
    void nationKeyOpensAndClosesTheWindow() throws Exception {
        try (NationMatch m = new NationMatch()) {
            // The same key toggles the window, so pressing it twice closes it again.
            ClientInput.key(NationClientEvents.NATION_KEY.key);
            assertTrue(Minecraft.getInstance().gui.screen() instanceof NationScreen);
            ClientInput.key(NationClientEvents.NATION_KEY.key);
            assertFalse(Minecraft.getInstance().gui.screen() instanceof NationScreen);
        }
    }

    // each RTS player gets a nation; the founding screen's packet customises it; it is saved
    @Test
    void foundedNationIsSyncedAndSurvivesARestart() throws Exception {
        try (NationMatch m = new NationMatch()) {
            // B gets a nation without ever opening the founding screen.
            assertNotNull(NationServerEvents.getNation("B"));
            int[] flag = Nation.makeDefaultFlag(0x123456);
            // The packet is sent by the client player, A, and takes effect after a tick.
            NationServerboundPacket.updateNation("Avalon", 0x123456, Ideology.REPUBLIC, flag);
            Launcher.tick(1);
            assertEquals("Avalon", NationServerEvents.getNation("A").name);
            assertTrue(NationServerEvents.getNation("A").customised);
            assertEquals("Avalon", NationClient.getNation("A").name);

            m.restart();
            Nation a = NationServerEvents.getNation("A");
            assertEquals("Avalon", a.name);
            assertEquals(Ideology.REPUBLIC, a.ideology);
            assertTrue(a.customised);
            assertNotNull(NationServerEvents.getNation("B"));
            assertEquals("Avalon", NationClient.getNation("A").name); // synced again on join
        }
    }

    // a name is unique, the identity is locked once founded, and the ideologies act on units and income
    @Test
    void foundingRulesAndIdeologyEffects() throws Exception {
        try (NationMatch m = new NationMatch()) {
            NationServerboundPacket.updateNation("Avalon", 0x123456, Ideology.MILITARISM, Nation.makeDefaultFlag(1));
            Launcher.tick(1);
            // Names are compared without case, so "avalon" is refused once "Avalon" exists, and B
            // keeps its default name.
            NationServerEvents.updateNation(m.b, "avalon", 0x654321, Ideology.MERCANTILISM, Nation.makeDefaultFlag(2));
            assertTrue(m.told("B", "nation.reignofnether.name_taken", "avalon"));
            assertEquals("B", NationServerEvents.getNation("B").name);
            // B is founded under another name with Mercantilism for the income check below.
            NationServerEvents.updateNation(m.b, "Brigantia", 0x654321, Ideology.MERCANTILISM, Nation.makeDefaultFlag(2));

            // renaming a founded nation is refused, its flag may still change
            NationServerboundPacket.updateNation("Other", 0x123456, Ideology.MILITARISM, Nation.makeDefaultFlag(7));
            Launcher.tick(1);
            assertTrue(m.told("A", "nation.reignofnether.identity_locked"));
            assertEquals("Avalon", NationServerEvents.getNation("A").name);
            // A new flag is accepted even though the name is locked. Only its first entry is
            // compared.
            assertEquals(Nation.makeDefaultFlag(7)[0], NationServerEvents.getNation("A").flag[0]);

            // Mercantilism: 3 of each resource every 200 ticks
            int food = ResourcesServerEvents.getResources("B").food;
            // These 200 ticks must hold exactly one payout of 3.
            Launcher.tick(200);
            assertEquals(food + 3, ResourcesServerEvents.getResources("B").food);

            // Militarism: A's units hit 15% harder (the two are at war so the hit lands)
            DiplomacyServerEvents.declareWar("A", "B");
            LivingEntity attacker = m.unitOf("A"), victim = m.unitOf("B");
            float before = victim.getHealth();
            victim.hurtServer(m.level(), m.level().damageSources().mobAttack(attacker), 4.0F);
            // The expected loss comes from the constant, so it follows any change to the
            // multiplier. The tolerance is 0.01.
            assertEquals(4.0F * Ideology.MILITARISM_DAMAGE_MULT, before - victim.getHealth(), 0.01F);
        }
    }
}
