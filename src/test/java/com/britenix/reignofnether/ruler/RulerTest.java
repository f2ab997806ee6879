/*
 * Tests ruler mode on the server. Packets go from the client through PacketHandler, and each is
 * followed by one tick. The first test copies System.out into a buffer so a refusal message can be
 * found in printed output. Its Run.steps then goes through descent, gathering, an upgrade, combat,
 * two deeds and ascent in order. Each step relies on what earlier ones left behind: the capitol,
 * resources, tiers, learnt deeds and the stashed inventory. The second test checks RulerRules
 * results by block and held tool, then an upgrade attempted with no ore.
 */
package com.britenix.reignofnether.ruler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.compat.PersistentData;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.registrars.PacketHandler;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourceSources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.util.Faction;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class RulerTest {

    /**
     * One tick after sending lets the server handle the packet before the caller asserts on its
     * effects.
     */
    private static void send(Object packet) {
        PacketHandler.INSTANCE.sendToServer(packet);
        Launcher.tick(1);
    }

    /**
     * Every action carries a position and a slot. Where an action needs neither, the tests pass
     * BlockPos.ZERO and SWORD.
     */
    private static void action(RulerServerboundPacket.Action action, BlockPos pos, RulerGear.Slot slot) {
        send(new RulerServerboundPacket(action, pos, slot));
    }

    // descend on own land with the kit, gather, upgrade, learn and use a deed, fight, ascend
    @Test
    void rulerDescendsGathersUpgradesFightsAndAscends() throws Exception {
        PrintStream realOut = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Each byte written goes to both the real output and the buffer, so the console still
        // shows everything while the test can search it.
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override public void write(int c) { realOut.write(c); seen.write(c); }
        }, true));
        try {
            Launcher.start(Files.createTempDirectory("ron-ruler").resolve("world"), "A");
            // steps is given the buffer so it can look for the translated refusal text in what was
            // printed.
            Run.steps(seen);
        } finally {
            Launcher.stop();
            // The real stream is restored only after the stop, so output printed while stopping is
            // still copied.
            System.setOut(realOut);
        }
    }

    // what a ruler may gather and how long it takes, by block and tool; an upgrade short of resources takes nothing
    @Test
    void gatherRulesFollowTheToolAndAShortUpgradeTakesNothing() throws Exception {
        Launcher.start(Files.createTempDirectory("ron-ruler").resolve("world"), "A");
        try {
            Run.rules();
        } finally {
            Launcher.stop();
        }
    }

    // apart from the test class, so the game classes load only after the launcher has installed its mixins
    private static final class Run {
        static void rules() {
            ServerPlayer p = Launcher.player();
            ServerLevel level = Launcher.server().overworld();
            BlockPos pos = new BlockPos(100, 64, 100);
            // A wooden sword in hand means neither an axe nor a pickaxe is held, giving the
            // no-tool baseline.
            p.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.WOODEN_SWORD));
            assertEquals(300, RulerRules.get(level, pos, Blocks.OAK_LOG.defaultBlockState(), p).ticks);
            RulerRules.Gather ore = RulerRules.get(level, pos, Blocks.IRON_ORE.defaultBlockState(), p);
            // Ore the tool cannot mine still returns a Gather, with allowed() false and the tier
            // it needs.
            assertFalse(ore.allowed());
            assertEquals(2, ore.neededPickTier);
            // A null result, unlike a refused Gather, means the ruler cannot gather the block at
            // all.
            assertNull(RulerRules.get(level, pos, Blocks.FARMLAND.defaultBlockState(), p));
            assertNull(RulerRules.get(level, pos, Blocks.STONE.defaultBlockState(), p));
            RulerRules.Gather wheat = RulerRules.get(level, pos, Blocks.WHEAT.defaultBlockState(), p);
            assertTrue(wheat.crop && wheat.allowed());

            p.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
            // The iron axe cuts the log from 300 ticks to 60, a fifth of the bare-handed time.
            assertEquals(60, RulerRules.get(level, pos, Blocks.OAK_LOG.defaultBlockState(), p).ticks);
            p.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.WOODEN_PICKAXE));
            // The needed tier stays 2 with a wooden pickaxe, since it depends on the block and not
            // on the tool held.
            assertEquals(2, RulerRules.get(level, pos, Blocks.IRON_ORE.defaultBlockState(), p).neededPickTier);
            p.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STONE_PICKAXE));
            ore = RulerRules.get(level, pos, Blocks.IRON_ORE.defaultBlockState(), p);
            assertTrue(ore.allowed());
            // The expected time is the ore's resourceValue times 3, divided by 1.3 and rounded.
            // For example, a value of 100 gives 300 / 1.3 = 230.77, which rounds to 231 ticks.
            assertEquals(Math.round(ResourceSources.ORE_TIER_2.resourceValue * 3 / 1.3f), ore.ticks);

            PlayerServerEvents.startRTS(p.getId(), new Vec3(0.5, 64, 0.5), Faction.VILLAGERS);
            Launcher.tick(2);
            // A's whole ore stock is subtracted, leaving zero ore for the upgrade attempt below.
            ResourcesServerEvents.addSubtractResources(new Resources("A", 0, 0, -ResourcesServerEvents.getResources("A").ore));
            int wood = ResourcesServerEvents.getResources("A").wood;
            // An axe upgrade attempted with no ore is expected to leave the tier at 1 and wood
            // untouched. Nothing is partly charged.
            action(RulerServerboundPacket.Action.UPGRADE, BlockPos.ZERO, RulerGear.Slot.AXE);
            // The tiers array is indexed by slot ordinal.
            assertEquals(1, RulerServer.getTiers(p)[RulerGear.Slot.AXE.ordinal()]);
            assertEquals(wood, ResourcesServerEvents.getResources("A").wood);
        }

        static void steps(ByteArrayOutputStream seen) {
            ServerPlayer p = Launcher.player();
            ServerLevel level = Launcher.server().overworld();
            PlayerServerEvents.startRTS(p.getId(), new Vec3(0.5, 64, 0.5), Faction.VILLAGERS);
            // Zero ore and no wood are not set up here; the capitol is placed with the same call
            // the game uses for buildings.
            Building capitol = BuildingServerEvents.placeBuilding("Town Centre", level, new BlockPos(20, 64, 20),
                    Rotation.NONE, "A", new int[0], false);
            // The loop places blocks until placeNextBlock returns false, so the whole capitol
            // stands at once. It is then marked built by hand.
            while (capitol.placeNextBlock(level))
                ;
            capitol.isBuilt = true;
            // The wait gives the capitol's land time to be counted before descending on it.
            Launcher.tick(25);
            // A stock of 1000 of each resource covers the upgrade and deed costs below.
            ResourcesServerEvents.addSubtractResources(new Resources("A", 1000, 1000, 1000));
            // The coal in slot 7 marks the player's own inventory, so stashing on descent and
            // return on ascent can be checked.
            p.getInventory().setItem(7, new ItemStack(Items.COAL, 5));

            // off own land: refused with the code's message
            action(RulerServerboundPacket.Action.DESCEND, new BlockPos(600, 64, 600), RulerGear.Slot.SWORD);
            assertFalse(RulerServer.isRuler(p));
            // The refusal is found in printed output and compared against the translated text of
            // its key.
            assertTrue(seen.toString().contains(Component.translatable("ruler.reignofnether.not_own_land").getString()));

            // The descent spot is 30 blocks east of the capitol centre, at y 64.
            BlockPos land = capitol.centrePos.offset(30, 0, 0).atY(64);
            action(RulerServerboundPacket.Action.DESCEND, land, RulerGear.Slot.SWORD);
            assertTrue(RulerServer.isRuler(p));
            assertTrue(RulerClientHooks.isRuler(p));
            assertEquals(GameType.SURVIVAL, p.gameMode());
            // The kit puts a wooden sword in slot 0 and empties slot 7, showing the old inventory
            // was replaced.
            assertTrue(p.getInventory().getItem(0).is(Items.WOODEN_SWORD));
            assertTrue(p.getInventory().getItem(7).isEmpty());
            CompoundTag stash = PersistentData.of(p).getCompoundOrEmpty("PlayerPersisted");
            // The stash is only checked for the text "coal" somewhere in the saved list under the
            // player's persisted data.
            assertTrue(stash.getListOrEmpty("ronRulerSaved").toString().contains("coal"));

            // a log credits wood and fells the tree above it
            BlockPos log = p.blockPosition().offset(2, 0, 0);
            // Four logs are stacked 2 blocks east of the player's position.
            for (int y = 0; y < 4; y++)
                level.setBlockAndUpdate(log.above(y), Blocks.OAK_LOG.defaultBlockState());
            int wood = ResourcesServerEvents.getResources("A").wood;
            p.gameMode.destroyBlock(log);
            // Breaking only the bottom log must also clear the log 3 blocks above it.
            assertTrue(level.getBlockState(log.above(3)).isAir());
            assertTrue(ResourcesServerEvents.getResources("A").wood > wood);

            // iron ore wants a tier-2 pickaxe: refused with the sword in hand, and kept
            BlockPos ore = p.blockPosition().offset(-2, 0, 0);
            level.setBlockAndUpdate(ore, Blocks.IRON_ORE.defaultBlockState());
            p.gameMode.destroyBlock(ore);
            // The refused block stays iron ore rather than being broken.
            assertTrue(level.getBlockState(ore).is(Blocks.IRON_ORE));

            // the pickaxe upgrade is paid for and reissued at tier 2; now the ore yields
            int ores = ResourcesServerEvents.getResources("A").ore;
            action(RulerServerboundPacket.Action.UPGRADE, BlockPos.ZERO, RulerGear.Slot.PICKAXE);
            // Paying for the upgrade moves the pickaxe to tier 2 and reissues it in slot 1 as a
            // stone pickaxe.
            assertEquals(2, RulerServer.getTiers(p)[RulerGear.Slot.PICKAXE.ordinal()]);
            assertTrue(p.getInventory().getItem(1).is(Items.STONE_PICKAXE));
            // The upgrade costs exactly 60 ore.
            assertEquals(ores - 60, ResourcesServerEvents.getResources("A").ore);
            // Slot 1 is selected so the reissued pickaxe is the held tool.
            p.getInventory().setSelectedSlot(1);
            p.gameMode.destroyBlock(ore);
            // A gathered ore block is left as cobblestone, not air.
            assertTrue(level.getBlockState(ore).is(Blocks.COBBLESTONE));
            assertTrue(ResourcesServerEvents.getResources("A").ore > ores - 60);

            // melee hits an enemy; a dodge then turns a blow aside for its invulnerable ticks
            Husk husk = EntityTypes.HUSK.create(level, EntitySpawnReason.TRIGGERED);
            // The husk is placed 1.5 blocks east of the player, within reach of the melee packet.
            husk.snapTo(p.getX() + 1.5, p.getY(), p.getZ(), 0, 0);
            level.addFreshEntity(husk);
            float huskHealth = husk.getHealth();
            send(new RulerCombatPacket(RulerCombatPacket.Action.MELEE, husk.position(), husk.getId(), 0));
            assertTrue(husk.getHealth() < huskHealth);
            // A dodge needs no target, so it is sent with id -1 and a zero vector.
            send(new RulerCombatPacket(RulerCombatPacket.Action.DODGE, Vec3.ZERO, -1, 0));
            float health = p.getHealth();
            // hurtServer returning false, with health unchanged, shows the blow was turned aside.
            assertFalse(p.hurtServer(level, p.damageSources().mobAttack(husk), 4));
            assertEquals(health, p.getHealth());
            // The removed husk is still used below as the mob named in damage sources.
            husk.discard();

            // the homecoming deed, learnt, takes the ruler to the capitol after its countdown
            action(RulerServerboundPacket.Action.LEARN_HOME, BlockPos.ZERO, RulerGear.Slot.SWORD);
            assertEquals(1, RulerAbilities.getLevel(p, RulerAbilities.Ability.HOME));
            action(RulerServerboundPacket.Action.HOME, BlockPos.ZERO, RulerGear.Slot.SWORD);
            // After 100 ticks the player is still over 20 blocks away, so the countdown has not
            // yet run out.
            Launcher.tick(100);
            assertTrue(p.distanceToSqr(Vec3.atCenterOf(capitol.centrePos)) > 20 * 20);
            Launcher.tick(40);
            // After 40 more ticks the player stands within 12 blocks of the capitol centre.
            assertTrue(p.distanceToSqr(Vec3.atCenterOf(capitol.centrePos)) < 12 * 12);

            // the summoned horse carries the ruler and is let go when the ruler gets off
            action(RulerServerboundPacket.Action.LEARN_HORSE, BlockPos.ZERO, RulerGear.Slot.SWORD);
            action(RulerServerboundPacket.Action.HORSE, BlockPos.ZERO, RulerGear.Slot.SWORD);
            // The horse is read right after the action's tick, so the ruler must already be riding
            // it.
            Entity horse = p.getVehicle();
            assertTrue(horse instanceof Horse);
            p.stopRiding();
            Launcher.tick(2);
            // Two ticks after dismounting, the horse has been removed from the world.
            assertTrue(horse.isRemoved());

            // ascending gives the stashed inventory back
            send(new RulerCombatPacket(RulerCombatPacket.Action.DODGE, Vec3.ZERO, -1, 0));
            action(RulerServerboundPacket.Action.ASCEND, BlockPos.ZERO, RulerGear.Slot.SWORD);
            assertFalse(RulerServer.isRuler(p));
            assertTrue(p.getInventory().getItem(7).is(Items.COAL));
            // Slot 7 has coal back and slot 0 no longer holds the kit sword, so the stash replaced
            // the kit.
            assertFalse(p.getInventory().getItem(0).is(Items.WOODEN_SWORD));
            assertTrue(p.gameMode() != GameType.SURVIVAL);

            // the dodge made just before ascending does not shield the next descent
            action(RulerServerboundPacket.Action.DESCEND, land, RulerGear.Slot.SWORD);
            // A 1-damage blow landing, with hurtServer returning true, shows the earlier dodge no
            // longer shields the new descent.
            assertTrue(p.hurtServer(level, p.damageSources().mobAttack(husk), 1));
        }
    }
}
