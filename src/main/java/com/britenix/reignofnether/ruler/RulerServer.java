/*
 * Runs the server side of ruler mode, in which an RTS player trades their inventory for a tiered
 * kit and plays in survival on their own overworld land. Static maps keyed by player name hold who
 * is a ruler, descend cooldowns, death spots, warning times and each ruler's temporary dirt
 * blocks. Descending saves the inventory into persistent player data and gives the kit. Ascending,
 * logging out or respawning after death restores that inventory and a non-survival game mode.
 * While the mode lasts, event handlers cancel pickups, drops, placements and block use, and turn
 * block breaks into resource gains through RulerRules. A ten-tick server sweep expires the dirt
 * blocks and restocks the kit dirt.
 */
package com.britenix.reignofnether.ruler;

import com.britenix.reignofnether.astral.AstralServerEvents;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.compat.Compat;
import com.britenix.reignofnether.compat.PersistentData;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.event.entity.item.ItemTossEvent;
import com.britenix.reignofnether.forge.event.entity.living.LivingDeathEvent;
import com.britenix.reignofnether.forge.event.entity.living.LivingDropsEvent;
import com.britenix.reignofnether.forge.event.entity.living.LivingExperienceDropEvent;
import com.britenix.reignofnether.forge.event.entity.player.EntityItemPickupEvent;
import com.britenix.reignofnether.forge.event.entity.player.PlayerEvent;
import com.britenix.reignofnether.forge.event.entity.player.PlayerInteractEvent;
import com.britenix.reignofnether.forge.event.level.BlockEvent;
import com.britenix.reignofnether.forge.event.server.ServerStoppingEvent;
import com.britenix.reignofnether.forge.eventbus.api.Event;
import com.britenix.reignofnether.forge.eventbus.api.EventPriority;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.nation.TerritoryServer;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.registrars.BlockRegistrar;
import com.britenix.reignofnether.resources.BlockUtils;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.ResourceName;
import com.britenix.reignofnether.resources.ResourceSource;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientboundPacket;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.resources.TreeReplanting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Server side of Ruler mode: an RTS player descends onto their own land as a
 * survival-mode ruler with a fixed kit. Breaking blocks only gathers resources
 * through RulerRules; other world changes are denied.
 */
public class RulerServer
{
    /**
     * 1200 ticks, that is 60 seconds at 20 ticks per second; onDeath adds it to the death game
     * time and descend refuses entry until the game time passes that value.
     */
    public static final int RESPAWN_COOLDOWN_TICKS = 20 * 60;

    /**
     * Per-ruler record; having an entry in rulers is what makes a player a ruler.
     */
    private static class State
    {
        GameType returnMode; // what to restore on ascend / release
        State(GameType returnMode)
        {
            this.returnMode = returnMode;
        }
    }
    /**
     * One placed kit dirt block, with its level and position, the game time it was placed (used
     * for its age) and the id its crack overlay is drawn under.
     */
    private static class TempBlock
    {
        final ServerLevel level;
        final BlockPos pos;
        final long placedAt;
        final int crackId;
        TempBlock(ServerLevel level, BlockPos pos, long placedAt, int crackId)
        {
            this.level = level; this.pos = pos; this.placedAt = placedAt; this.crackId = crackId;
        }
    }

    /**
     * Kept only in memory, so a restart forgets rulers; onLogin then finds the saved inventory
     * left in persistent data and restores it.
     */
    private static final Map<String, State> rulers = new HashMap<>();
    /**
     * Game time until which a player may not descend again; set on a ruler's death.
     */
    private static final Map<String, Long> cooldowns = new HashMap<>();
    /**
     * Game time of the last "need pickaxe" message, so the message is sent at most once per 40
     * ticks.
     */
    private static final Map<String, Long> lastToolWarning = new HashMap<>();
    /**
     * Where a ruler died; onRespawn takes it once and moves the player back there.
     */
    private static final Map<String, BlockPos> deathPositions = new HashMap<>();

    /**
     * Most temporary dirt blocks a player may have at once; the kit dirt stack holds DIRT_MAX
     * minus the blocks now placed.
     */
    public static final int DIRT_MAX = 3;
    public static final int DIRT_COOLDOWN_TICKS = 5 * 20; // shared item cooldown per placement
    /**
     * 400 ticks; the tick sweep removes a block once its age reaches this.
     */
    public static final int DIRT_LIFETIME_TICKS = 20 * 20;

    private static final int DIRT_SLOT = 3; // preferred hotbar slot for the kit dirt
    private static final int BOW_SLOT = 4;

    /**
     * Emptied lists are dropped by the tick sweep, so the map being empty lets onServerTick return
     * at once.
     */
    private static final Map<String, List<TempBlock>> tempBlocks = new HashMap<>();
    /**
     * Counts down by one for each placed block, so every temporary block gets its own crack id.
     */
    private static int nextCrackId = -1000;

    /**
     * Keyed by name text, so it works for any Player, including the client's copy passed into
     * shared events.
     */
    public static boolean isRuler(Player player)
    {
        return rulers.containsKey(player.getName().getString());
    }

    // ---- persistence ----
    static CompoundTag persisted(Player player)
    {
        // Adds the PlayerPersisted compound on first use, then returns it; the ruler tags below
        // are kept inside it.
        CompoundTag p = PersistentData.of(player);
        if (!p.contains("PlayerPersisted"))
            p.put("PlayerPersisted", new CompoundTag());
        return p.getCompoundOrEmpty("PlayerPersisted");
    }

    private static final String TAG_SAVED = "ronRulerSaved"; // saved pre-ruler inventory
    private static final String TAG_TIERS = "ronRulerTiers"; // per-slot upgrade tiers

    public static int[] getTiers(Player player)
    {
        // No saved array gives all tier 1; each saved value is clamped to 1..5 and slots past the
        // saved length default to 1, e.g. saved {0, 7} gives {1, 5, 1, ...}.
        var saved = persisted(player).getIntArray(TAG_TIERS).orElse(new int[0]);
        int[] tiers = new int[RulerGear.Slot.values().length];
        for (int i = 0; i < tiers.length; i++)
            tiers[i] = i < saved.length ? Math.max(1, Math.min(5, saved[i])) : 1;
        return tiers;
    }

    private static void setTiers(Player player, int[] tiers)
    {
        persisted(player).putIntArray(TAG_TIERS, tiers);
    }

    public static void syncTiers(ServerPlayer player)
    {
        // Sends one array: the kit tiers first, then the ability levels starting at index
        // kit.length.
        int[] kit = getTiers(player), deeds = RulerAbilities.getLevels(player);
        int[] all = Arrays.copyOf(kit, kit.length + deeds.length);
        System.arraycopy(deeds, 0, all, kit.length, deeds.length);
        RulerClientboundPacket.syncTiers(player, all);
    }

    /** Pay for and apply one tier of an upgrade-menu slot. */
    public static void upgrade(ServerPlayer player, RulerGear.Slot slot)
    {
        // Only RTS players may buy; being a ruler right now is not required, the kit is only
        // swapped if they are.
        String name = player.getName().getString();
        if (!PlayerServerEvents.isRTSPlayer(name))
            return;
        int[] tiers = getTiers(player);
        int next = tiers[slot.ordinal()] + 1;
        ResourceCost cost = RulerGear.getCost(slot, next);
        // getCost returns null when there is no tier after the current one.
        if (cost == null)
            return; // already max tier
        // Each of the three resources is checked; on failure the client is told which of them are
        // affordable so it can flag the rest.
        if (!ResourcesServerEvents.canAfford(name, ResourceName.FOOD, cost.food)
            || !ResourcesServerEvents.canAfford(name, ResourceName.WOOD, cost.wood)
            || !ResourcesServerEvents.canAfford(name, ResourceName.ORE, cost.ore))
        {
            ResourcesClientboundPacket.warnInsufficientResources(name,
                ResourcesServerEvents.canAfford(name, ResourceName.FOOD, cost.food),
                ResourcesServerEvents.canAfford(name, ResourceName.WOOD, cost.wood),
                ResourcesServerEvents.canAfford(name, ResourceName.ORE, cost.ore));
            return;
        }
        // Paid by adding negative amounts, and only after all three checks passed.
        ResourcesServerEvents.addSubtractResources(new Resources(name, -cost.food, -cost.wood, -cost.ore));
        tiers[slot.ordinal()] = next;
        setTiers(player, tiers);
        syncTiers(player);
        if (isRuler(player))
            giveKit(player); // swap the carried kit for the new tier
        player.level().playSound(null, player.blockPosition(),
            SoundEvents.SMITHING_TABLE_USE, SoundSource.PLAYERS, 1f, 1f);
    }

    /** Replace all kit items with fresh tools at the player's tiers. */
    private static void giveKit(ServerPlayer player)
    {
        // Removes every kit item in any slot first, so an upgrade never leaves an old tier's tool
        // behind, then places tools in fixed slots 0, 1, 2 and BOW_SLOT, leaving slot 3 for dirt.
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++)
            if (RulerGear.isKit(inv.getItem(i)))
                inv.setItem(i, ItemStack.EMPTY);
        int[] t = getTiers(player);
        inv.setItem(0, RulerGear.makeTool(RulerGear.Slot.SWORD, t[RulerGear.Slot.SWORD.ordinal()]));
        inv.setItem(1, RulerGear.makeTool(RulerGear.Slot.PICKAXE, t[RulerGear.Slot.PICKAXE.ordinal()]));
        inv.setItem(2, RulerGear.makeTool(RulerGear.Slot.AXE, t[RulerGear.Slot.AXE.ordinal()]));
        inv.setItem(BOW_SLOT, RulerGear.makeTool(RulerGear.Slot.BOW, t[RulerGear.Slot.BOW.ordinal()]));
        // All four armor pieces use the single ARMOR tier, with i picking the piece.
        for (int i = 0; i < 4; i++)
            player.setItemSlot(RulerGear.ARMOR_SLOTS[i], RulerGear.makeArmor(t[RulerGear.Slot.ARMOR.ordinal()], i));
        // The dirt count depends on live temporary blocks, not on the tier, so refreshDirt
        // rebuilds it separately.
        refreshDirt(player);
        inv.setChanged();
    }

    // ---- temporary blocks ----
    private static List<TempBlock> tempBlocksOf(Player player)
    {
        // Creates an empty list for the name on first use; the tick sweep later removes such empty
        // entries.
        return tempBlocks.computeIfAbsent(player.getName().getString(), k -> new ArrayList<>());
    }

    /** Keep a single kit dirt stack sized to the placements left, in slot 3 when that slot is free. */
    private static void refreshDirt(ServerPlayer player)
    {
        // Placements left, never below zero; e.g. with 2 blocks placed the stack should hold 1,
        // and with 3 placed it should be gone.
        int want = Math.max(0, DIRT_MAX - tempBlocksOf(player).size());
        Inventory inv = player.getInventory();
        ItemStack keep = null;
        // Keeps the first kit dirt stack found and empties every later one, so a duplicated stack
        // cannot add placements.
        for (int i = 0; i < inv.getContainerSize(); i++)
        {
            ItemStack s = inv.getItem(i);
            if (!RulerGear.isKitDirt(s))
                continue;
            if (keep == null)
                keep = s;
            else
                inv.setItem(i, ItemStack.EMPTY); // never more than one kit dirt stack
        }
        // An existing stack is resized in place, wherever it sits; a count of zero removes it.
        if (keep != null)
        {
            if (want > 0)
                keep.setCount(want);
            else
                inv.removeItem(keep);
        }
        else if (want > 0)
        {
            // A new stack goes to slot 3 if that slot is empty, otherwise to the first place the
            // inventory finds.
            if (inv.getItem(DIRT_SLOT).isEmpty())
                inv.setItem(DIRT_SLOT, RulerGear.makeDirt(want));
            else
                inv.add(RulerGear.makeDirt(want));
        }
        inv.setChanged();
    }

    private static void syncTempBlocks(ServerPlayer player)
    {
        List<TempBlock> blocks = tempBlocksOf(player);
        // Positions are flattened as x, y, z triples; e.g. two blocks give six ints.
        int[] flat = new int[blocks.size() * 3];
        for (int i = 0; i < blocks.size(); i++)
        {
            BlockPos pos = blocks.get(i).pos;
            flat[i * 3] = pos.getX();
            flat[i * 3 + 1] = pos.getY();
            flat[i * 3 + 2] = pos.getZ();
        }
        RulerClientboundPacket.syncBlocks(player, flat);
    }

    /**
     * Grass counts as well, since placed dirt can grow grass and must still be recognised as the
     * same block.
     */
    private static boolean isTempDirt(BlockState state)
    {
        return state.is(Blocks.DIRT) || state.is(Blocks.GRASS_BLOCK);
    }

    private static void removeTempBlock(TempBlock temp)
    {
        // Progress -1 clears the crack overlay; the block is destroyed without drops, and only
        // while it is still dirt or grass, so anything that replaced it is left alone.
        temp.level.destroyBlockProgress(temp.crackId, temp.pos, -1);
        if (isTempDirt(temp.level.getBlockState(temp.pos)))
            temp.level.destroyBlock(temp.pos, false);
    }

    private static TempBlock findTempBlock(Player player, BlockPos pos)
    {
        // Uses get rather than tempBlocksOf, so a lookup never adds a map entry.
        List<TempBlock> blocks = tempBlocks.get(player.getName().getString());
        if (blocks != null)
            for (TempBlock temp : blocks)
                if (temp.pos.equals(pos))
                    return temp;
        return null;
    }

    private static void clearTempBlocks(String name)
    {
        // The entry is removed from the map before its blocks are destroyed.
        List<TempBlock> blocks = tempBlocks.remove(name);
        if (blocks != null)
            blocks.forEach(RulerServer::removeTempBlock);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event)
    {
        // Only the END phase does the work, and nothing runs while no temporary blocks exist.
        if (event.phase != TickEvent.Phase.END || tempBlocks.isEmpty())
            return;
        MinecraftServer server = event.getServer();
        // Runs every 10 server ticks, twice a second.
        if (server == null || server.getTickCount() % 10 != 0)
            return;
        var it = tempBlocks.entrySet().iterator();
        while (it.hasNext())
        {
            var entry = it.next();
            boolean changed = false;
            var inner = entry.getValue().iterator();
            while (inner.hasNext())
            {
                TempBlock temp = inner.next();
                long age = temp.level.getGameTime() - temp.placedAt;
                // A block only counts as gone when its chunk is loaded and it is no longer dirt or
                // grass; in an unloaded chunk only age can expire it.
                boolean gone = temp.level.isLoaded(temp.pos)
                    && !isTempDirt(temp.level.getBlockState(temp.pos));
                if (age >= DIRT_LIFETIME_TICKS || gone)
                {
                    removeTempBlock(temp);
                    inner.remove();
                    changed = true;
                }
                else // live crack progress on the block face
                    temp.level.destroyBlockProgress(temp.crackId, temp.pos,
                        (int) Math.min(9, age * 10 / DIRT_LIFETIME_TICKS));
            }
            // The dirt is restocked and the client's list resynced only if a block left and the
            // owner is online and still a ruler.
            if (changed)
            {
                ServerPlayer player = server.getPlayerList().getPlayerByName(entry.getKey());
                if (player != null && isRuler(player))
                {
                    refreshDirt(player);
                    syncTempBlocks(player);
                }
            }
            // Empty lists are removed through the iterator so the map can empty and stop the
            // sweep.
            if (entry.getValue().isEmpty())
                it.remove();
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event)
    {
        // Iterates over a copy of the keys, because clearTempBlocks removes entries from the map.
        for (String name : new ArrayList<>(tempBlocks.keySet()))
            clearTempBlocks(name); // no stray dirt in the world files
    }

    private static void message(ServerPlayer player, String key, Object... args)
    {
        player.sendOverlayMessage(Component.translatable(key, args));
    }

    /**
     * Vertical offsets from the clicked block, tried in order: level first, then alternating up
     * and down to 4, then 5 and 6 below.
     */
    private static final int[] STAND_SEARCH = { 0, 1, -1, 2, -2, 3, -3, 4, -4, -5, -6 };

    /** Pick a standing spot near the clicked block: solid floor, empty feet + head space. */
    public static BlockPos findStandingSpot(ServerLevel level, BlockPos clicked)
    {
        // The first offset whose floor block has collision and no fluid, and whose feet and head
        // blocks have no collision, is used; the feet block also may hold no fluid. Null when none
        // fit.
        for (int dy : STAND_SEARCH)
        {
            BlockPos feet = clicked.above(dy);
            BlockPos floor = feet.below();
            if (!level.getBlockState(floor).getCollisionShape(level, floor).isEmpty()
                && level.getFluidState(floor).isEmpty()
                && level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                && level.getFluidState(feet).isEmpty()
                && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty())
                return feet;
        }
        return null;
    }

    public static void descend(ServerPlayer player, BlockPos clicked)
    {
        String name = player.getName().getString();
        // Refused silently for existing rulers, non-RTS players and any dimension but the
        // overworld.
        if (isRuler(player) || !PlayerServerEvents.isRTSPlayer(name)
            || !(player.level() instanceof ServerLevel level)
            || level.dimension() != Level.OVERWORLD) // overworld only
            return;
        long time = level.getGameTime();
        Long cooldown = cooldowns.get(name);
        if (cooldown != null && time < cooldown)
        {
            // Remaining time shown in whole seconds rounded up; e.g. 30 ticks left gives 1.5,
            // shown as 2.
            message(player, "ruler.reignofnether.cooldown", (int) Math.ceil((cooldown - time) / 20.0));
            return;
        }
        // The clicked block must lie in territory owned by this player's name.
        if (!name.equals(TerritoryServer.getOwnerAt(clicked)))
        {
            message(player, "ruler.reignofnether.not_own_land");
            return;
        }
        // An unloaded clicked block gets no search and ends in the no_room message.
        BlockPos spot = level.isLoaded(clicked) ? findStandingSpot(level, clicked) : null;
        // no descending inside a building
        if (spot == null || BuildingUtils.isPosInsideAnyBuilding(false, spot))
        {
            message(player, "ruler.reignofnether.no_room");
            return;
        }
        GameType original = PlayerServerEvents.getSavedGameMode(name);
        GameType current = player.gameMode.getGameModeForPlayer();
        // Uses the saved game mode when there is one, else the current mode, except that survival
        // maps to spectator.
        GameType returnMode = original != null ? original
            : (current == GameType.SURVIVAL ? GameType.SPECTATOR : current);
        // Registered before the inventory is cleared so the handlers treat the player as a ruler
        // from here on.
        rulers.put(name, new State(returnMode));
        PlayerServerEvents.closeTopdownContainer(player);
        // stash the current inventory until the ruler ascends; the ruler gets a clean kit loadout
        ListTag saved = new ListTag();
        saved.addAll(Compat.saveInventory(player.getInventory(), player.registryAccess()));
        persisted(player).put(TAG_SAVED, saved);
        player.getInventory().clearContent();
        player.setGameMode(GameType.SURVIVAL);
        Compat.teleport(player, level, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
            player.getYRot(), 0);
        player.fallDistance = 0; // a fall built up riding the top-down camera does not land with the ruler
        player.setHealth(player.getMaxHealth());
        player.getFoodData().setFoodLevel(20);
        player.getFoodData().setSaturation(10f);
        player.removeAllEffects();
        // Run after clearContent, so the new kit is the only thing in the inventory.
        giveKit(player);
        AstralServerEvents.particles(level, ParticleTypes.TOTEM_OF_UNDYING,
            spot.getX() + 0.5, spot.getY() + 1, spot.getZ() + 0.5, 60, 0.6, 1.0, 0.6, 0.25);
        level.playSound(null, spot, SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 2f, 1.2f);
        level.playSound(null, spot, SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1f, 0.8f);
        syncRulers(null);
        syncTiers(player);
        RulerClientboundPacket.start(player);
        RulerAbilities.sync(player);
    }

    /**
     * Removing the State first makes a second call a no-op. Abilities, combat state and dirt
     * blocks are cleared, and the client's block list emptied, before the inventory comes back.
     */
    private static void endRuler(ServerPlayer player, boolean backToCommand)
    {
        String name = player.getName().getString();
        State state = rulers.remove(name);
        if (state == null)
            return;
        RulerAbilities.onRulerEnd(player);
        RulerCombat.onRulerEnd(player); // a last dodge's invulnerability and the combo end with the mode
        clearTempBlocks(name);
        RulerClientboundPacket.syncBlocks(player, new int[0]);
        restoreInventory(player);
        // A survival return mode is still turned into spectator, so a player never leaves ruler
        // mode in survival.
        player.setGameMode(state.returnMode == GameType.SURVIVAL
            ? GameType.SPECTATOR : state.returnMode);
        player.setHealth(player.getMaxHealth());
        syncRulers(null);
        if (backToCommand)
            RulerClientboundPacket.end(player);
    }

    private static void restoreInventory(ServerPlayer player)
    {
        CompoundTag p = persisted(player);
        // Cleared first so the kit is discarded even if no saved inventory exists, which leaves
        // the inventory empty.
        player.getInventory().clearContent();
        if (p.contains(TAG_SAVED))
            Compat.loadInventory(player.getInventory(), p.getListOrEmpty(TAG_SAVED),
                player.registryAccess());
        // Removed after loading so onLogin will not restore it a second time.
        p.remove(TAG_SAVED);
        player.getInventory().setChanged();
    }

    public static void ascend(ServerPlayer player)
    {
        if (isRuler(player))
            endRuler(player, true);
    }

    /** Topdown GUI closed while a ruler: remember a non-survival mode to return to and stay in survival. */
    public static boolean onTopdownGuiClosed(ServerPlayer player, GameType reactivateMode)
    {
        // Returns false for players who are not rulers; for rulers it always returns true.
        State state = rulers.get(player.getName().getString());
        if (state == null)
            return false;
        // Only a non-survival mode is remembered, keeping survival out of returnMode.
        if (reactivateMode != null && reactivateMode != GameType.SURVIVAL)
            state.returnMode = reactivateMode;
        player.setGameMode(GameType.SURVIVAL);
        return true;
    }

    public static void syncRulers(ServerPlayer target)
    {
        RulerClientboundPacket.syncRulers(new ArrayList<>(rulers.keySet()), target);
    }

    // ---- lifecycle ----
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        // a ruler left over from a crash/restart gets their inventory back and resumes as spectator
        if (persisted(player).contains(TAG_SAVED) && !isRuler(player))
        {
            restoreInventory(player);
            if (player.gameMode.getGameModeForPlayer() == GameType.SURVIVAL
                && PlayerServerEvents.isRTSPlayer(player.getName().getString()))
                player.setGameMode(GameType.SPECTATOR);
        }
        // The joining player gets the current ruler list and their own tiers.
        syncRulers(player);
        syncTiers(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event)
    {
        // Logout ends the mode without the end packet; the inventory and game mode are restored
        // before the player leaves.
        if (event.getEntity() instanceof ServerPlayer player && isRuler(player))
            endRuler(player, false);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event)
    {
        // Death does not end the mode; only abilities end here, and onRespawn finishes the exit.
        if (!(event.getEntity() instanceof ServerPlayer player) || !isRuler(player))
            return;
        String name = player.getName().getString();
        RulerAbilities.onRulerEnd(player);
        // The cooldown runs from the game time of death.
        cooldowns.put(name, player.level().getGameTime() + RESPAWN_COOLDOWN_TICKS);
        deathPositions.put(name, player.blockPosition());
        MinecraftServer server = player.level().getServer();
        if (server != null)
            server.getPlayerList().broadcastSystemMessage(Component.translatable(
                "ruler.reignofnether.fallen", name).withStyle(ChatFormatting.GOLD), false);
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player && isRuler(player))
            event.setCanceled(true); // the kit doesn't litter the ground on death
    }

    @SubscribeEvent
    public static void onXpDrop(LivingExperienceDropEvent event)
    {
        // Rulers drop no experience on death either.
        if (event.getEntity() instanceof ServerPlayer player && isRuler(player))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isRuler(player))
            return;
        // Removed so the death spot is used only once; without one the player stays at their
        // normal respawn point.
        BlockPos fell = deathPositions.remove(player.getName().getString());
        MinecraftServer server = player.level().getServer();
        ServerLevel overworld = server != null ? server.getLevel(Level.OVERWORLD) : null;
        if (fell != null && overworld != null)
            Compat.teleport(player, overworld, fell.getX() + 0.5, fell.getY(), fell.getZ() + 0.5,
                player.getYRot(), 0); // back where the ruler fell
        // Run after the teleport, so the inventory and game mode are restored at the spot where
        // the ruler fell.
        endRuler(player, true);
    }

    // ---- per-tick: abilities and hunger ----
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event)
    {
        // Server side, END phase and rulers only.
        if (event.phase != TickEvent.Phase.END || event.player.level().isClientSide()
            || !isRuler(event.player))
            return;
        if (event.player instanceof ServerPlayer serverPlayer)
            RulerAbilities.tick(serverPlayer);
        // Hunger is reset once a second by the player's own tick count.
        if (event.player.tickCount % 20 != 0)
            return;
        event.player.getFoodData().setFoodLevel(20); // no hunger
        // Saturation is held at 5 or above, and raised only when it falls below.
        if (event.player.getFoodData().getSaturationLevel() < 5f)
            event.player.getFoodData().setSaturation(5f);
    }

    @SubscribeEvent
    public static void onPickup(EntityItemPickupEvent event)
    {
        if (isRuler(event.getEntity()))
            event.setCanceled(true); // rulers pick nothing up
    }

    @SubscribeEvent
    public static void onToss(ItemTossEvent event)
    {
        if (!(event.getPlayer() instanceof ServerPlayer player) || !isRuler(player))
            return;
        // The stack is copied before the toss is cancelled and then put back into the inventory.
        ItemStack stack = event.getEntity().getItem().copy();
        event.setCanceled(true);
        // When it does not fit and is a kit item, the whole kit is rebuilt instead.
        if (!player.getInventory().add(stack) && RulerGear.isKit(stack))
            giveKit(player); // the kit is never lost
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event)
    {
        if (!(event.getEntity() instanceof Player player) || !isRuler(player))
            return;
        // Kit dirt means a dirt block placed while either hand holds kit dirt.
        boolean ownDirt = event.getPlacedBlock().is(Blocks.DIRT)
            && (RulerGear.isKitDirt(player.getMainHandItem())
                || RulerGear.isKitDirt(player.getOffhandItem()));
        if (ownDirt && player instanceof ServerPlayer serverPlayer
            && event.getLevel() instanceof ServerLevel level)
        {
            // Made immutable because the position is stored in the TempBlock list.
            BlockPos pos = event.getPos().immutable();
            // not inside a building and under the limit
            if (BuildingUtils.isPosInsideAnyBuilding(false, pos)
                || tempBlocksOf(player).size() >= DIRT_MAX)
            {
                event.setCanceled(true);
                message(serverPlayer, "ruler.reignofnether.dirt_not_here");
            }
            else
            {
                // The stack count is not touched here; placing consumes the item and later
                // refreshes rebuild the stack.
                tempBlocksOf(player).add(new TempBlock(level, pos, level.getGameTime(), nextCrackId--));
                player.getCooldowns().addCooldown(new ItemStack(Items.DIRT), DIRT_COOLDOWN_TICKS);
                syncTempBlocks(serverPlayer);
            }
            return;
        }
        event.setCanceled(true); // rulers place nothing but their kit dirt
    }

    // ---- right-click: remaining items never act on blocks; interactables keep working ----
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event)
    {
        // Runs on both sides; the client asks RulerClientHooks instead of the server's rulers map.
        boolean rulerSide = event.getLevel().isClientSide()
            ? RulerClientHooks.isRuler(event.getEntity()) : isRuler(event.getEntity());
        if (!rulerSide)
            return;
        if (!RulerGear.isKitDirt(event.getItemStack()))
            event.setUseItem(Event.Result.DENY); // no flint-and-steel, food, ender pearls...
        Block block = event.getLevel().getBlockState(event.getPos()).getBlock();
        // Doors, trapdoors, fence gates, buttons and levers keep working so rulers can move
        // through their land.
        boolean passage = block instanceof DoorBlock || block instanceof TrapDoorBlock
            || block instanceof FenceGateBlock || block instanceof ButtonBlock
            || block instanceof LeverBlock;
        if (!passage)
            event.setUseBlock(Event.Result.DENY); // no opening chests, crafting tables, furnaces...
    }

    // ---- mining: only ruler rules allow progress ----
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event)
    {
        // The speed decides whether mining moves on at all: 0 stops progress, so only a ruler's
        // own dirt and blocks a rule allows can be dug.
        Player player = event.getEntity();
        boolean rulerSide = player.level().isClientSide()
            ? RulerClientHooks.isRuler(player) : isRuler(player);
        if (!rulerSide || event.getPosition().isEmpty())
            return;
        BlockPos pos = event.getPosition().get();
        boolean ownDirt = player.level().isClientSide()
            ? RulerClientHooks.isOwnTempBlock(pos) : findTempBlock(player, pos) != null;
        if (ownDirt)
        {
            // A ruler's own temporary dirt digs at the fixed 6 ticks, whatever tool is held.
            event.setNewSpeed(RulerRules.digSpeedFor(event.getState(), player.level(), pos, 6));
            return;
        }
        RulerRules.Gather gather = RulerRules.get(player.level(), pos, event.getState(), player);
        if (gather != null && gather.allowed())
            // dig at the speed the rule sets for this block
            event.setNewSpeed(RulerRules.digSpeedFor(event.getState(), player.level(), pos, gather.ticks));
        else
            event.setNewSpeed(0);
    }

    @SubscribeEvent
    public static void onHarvestCheck(PlayerEvent.HarvestCheck event)
    {
        // rulers can harvest anything; onBreak decides what a break yields
        Player player = event.getEntity();
        // Without this, blocks that need a better tool would yield nothing from the break event;
        // here every block counts as harvestable and onBreak alone sets the yield.
        boolean rulerSide = player.level().isClientSide()
            ? RulerClientHooks.isRuler(player) : isRuler(player);
        if (rulerSide)
            event.setCanHarvest(true);
    }

    /**
     * Runs at highest priority so the break is cancelled before other listeners act on it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBreak(BlockEvent.BreakEvent event)
    {
        if (!(event.getPlayer() instanceof ServerPlayer player) || !isRuler(player)
            || !(event.getLevel() instanceof ServerLevel level))
            return;
        event.setCanceled(true); // never a real break: we decide what happens
        BlockPos pos = event.getPos();
        BlockState state = event.getState();
        // A ruler's own dirt is removed at no cost and gives no resources; its placement goes back
        // to the kit stack.
        TempBlock temp = findTempBlock(player, pos);
        if (temp != null) // your temporary block: free instant mine, restocks the kit
        {
            tempBlocksOf(player).remove(temp);
            removeTempBlock(temp);
            refreshDirt(player);
            syncTempBlocks(player);
            return;
        }
        RulerRules.Gather gather = RulerRules.get(level, pos, state, player);
        // No rule for this block means nothing is gained, and the cancelled break leaves the block
        // in place.
        if (gather == null)
            return;
        if (!gather.allowed())
        {
            long time = level.getGameTime();
            Long last = lastToolWarning.get(player.getName().getString());
            // Throttled to one message per more than 40 ticks; e.g. last at 100, a try at 140
            // stays silent and one at 141 shows it.
            if (last == null || time - last > 40)
            {
                lastToolWarning.put(player.getName().getString(), time);
                message(player, "ruler.reignofnether.need_pickaxe", RulerGear.tierName(
                    RulerGear.Slot.PICKAXE, gather.neededPickTier));
            }
            return;
        }
        ResourceSource source = gather.source;
        String name = player.getName().getString();
        // Resource names other than food, wood and ore yield null, and the break then does
        // nothing.
        Resources res = switch (source.resourceName)
        {
            case FOOD -> new Resources(name, source.resourceValue, 0, 0);
            case WOOD -> new Resources(name, 0, source.resourceValue, 0);
            case ORE -> new Resources(name, 0, 0, source.resourceValue);
            default -> null;
        };
        if (res == null)
            return;
        if (gather.crop)
        {
            // reset crop/wart to age 0: the block stays, the soil survives, growth restarts
            BlockState reset = state.getBlock() instanceof CropBlock crop
                ? crop.getStateForAge(0)
                : state.setValue(NetherWartBlock.AGE, 0);
            level.levelEvent(2001, pos, Block.getId(state)); // break particles + sound
            level.setBlockAndUpdate(pos, reset);
        }
        else if (source.resourceName == ResourceName.ORE)
        {
            // mined ore turns into walkable magma in nether range, otherwise
            // cobbled deepslate for deepslate blocks and cobblestone for the rest
            BlockState base = BuildingUtils.isInNetherRange(false, pos)
                ? BlockRegistrar.WALKABLE_MAGMA_BLOCK.get().defaultBlockState()
                : (state.getBlock().getName().getString().toLowerCase().contains("deepslate")
                    ? Blocks.COBBLED_DEEPSLATE.defaultBlockState()
                    : Blocks.COBBLESTONE.defaultBlockState());
            level.levelEvent(2001, pos, Block.getId(state));
            level.setBlockAndUpdate(pos, base);
        }
        else
        {
            // logs: let the replanter note the tree, then fell the adjoining logs
            if (BlockUtils.isLogBlock(state))
            {
                // The replanter notes the tree before any log is removed; adjoining logs are then
                // felled with a fresh visited list and the clicked block is destroyed without
                // drops.
                TreeReplanting.beforeChop(level, pos);
                ResourcesServerEvents.fellAdjacentLogs(pos, new ArrayList<>(), level);
            }
            level.destroyBlock(pos, false, player);
        }
        // Credited once per break, after the block change, with the amount shown as floating text
        // at the block.
        ResourcesServerEvents.addSubtractResources(res);
        ResourcesClientboundPacket.showFloatingText(res, pos);
    }
}
