package com.britenix.reignofnether.ruler;

import static com.britenix.reignofnether.ClientInput.click;
import static com.britenix.reignofnether.ClientInput.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.treasury.EconomyMatch;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

// ruler mode as the player plays it: keys and clicks through the client's keyboard and mouse handlers
class RulerKeysTest {
    /**
     * The one client instance, shared by every test in this class.
     */
    private static final Minecraft MC = Minecraft.getInstance();

    // A's Town Centre at (16,64,16) and its land; a while in the top-down view (F12), then F10 and a click on own land
    private static void descend(EconomyMatch m) {
        m.setResources("A", 1000, 1000, 1000);
        m.placeAndBuild("Town Centre", new BlockPos(16, 64, 16));
        Launcher.tick(60); // the land is counted every two seconds
        if (!OrthoviewClientEvents.isEnabled()) // the view stays on from an earlier world of this run
            key(Keybindings.toggleOrthoview.key);
        Launcher.tick(30);
        key(RulerClient.DESCEND_KEY);
        click(1, Vec3.atCenterOf(new BlockPos(40, 63, 2)).add(0, 0.5, 0)); // the top face of the block
    }

    // the ruler arrives alive (no fall carried over from the top-down view) and answers the gear and deed keys
    @Test
    void theRulerDescendedByKeyAndClickStaysAlive() throws Exception {
        try (EconomyMatch m = new EconomyMatch()) {
            descend(m);
            // Forty ticks give any fall carried from the view time to land and hurt before the
            // ruler is checked alive.
            Launcher.tick(40);
            assertTrue(RulerServer.isRuler(m.a) && m.a.isAlive());
            assertFalse(m.told("A", "ruler.reignofnether.fallen", "A"));
            key(RulerClient.GEAR_KEY);
            assertTrue(MC.gui.screen() instanceof RulerGearScreen);
            // A second press closes the gear screen, so the horse key reaches the game and not the
            // screen.
            key(RulerClient.GEAR_KEY);
            key(RulerClient.KEY_HORSE);
            // The horse deed has not been learnt in this match, so the key is answered only with
            // the locked message.
            assertTrue(m.told("A", "ruler.reignofnether.ability.locked", Component.translatable("ruler.reignofnether.deed.horse")));
        }
    }

    // F10 again takes the ruler back up to the top-down view, the inventory given back with its items' data
    @Test
    void theDescendKeyAgainAscends() throws Exception {
        try (EconomyMatch m = new EconomyMatch()) {
            // Slots 7 and 8 are filled before descending, so the ascent can show that they were
            // stashed and given back.
            m.a.getInventory().setItem(7, new ItemStack(Items.COAL, 5));
            ItemStack sword = new ItemStack(Items.IRON_SWORD);
            // Damage and a custom name are item data beyond type and count, so the returned stack
            // proves the whole stack was kept.
            sword.setDamageValue(10);
            sword.set(DataComponents.CUSTOM_NAME, Component.literal("Oathkeeper"));
            m.a.getInventory().setItem(8, sword);
            descend(m);
            assertTrue(RulerServer.isRuler(m.a));
            // The same key that descends also ascends; no click is needed on the way up.
            key(RulerClient.DESCEND_KEY);
            assertFalse(RulerServer.isRuler(m.a));
            assertTrue(OrthoviewClientEvents.isEnabled());
            assertTrue(m.a.getInventory().getItem(7).is(Items.COAL));
            ItemStack back = m.a.getInventory().getItem(8);
            assertEquals(10, back.getDamageValue());
            assertEquals("Oathkeeper", back.getHoverName().getString());
        }
    }
}
