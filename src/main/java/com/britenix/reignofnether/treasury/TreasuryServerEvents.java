package com.britenix.reignofnether.treasury;

import com.britenix.reignofnether.alliance.AlliancesServerEvents;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.buildings.nations.Mint;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.event.entity.living.LivingDeathEvent;
import com.britenix.reignofnether.forge.event.entity.player.PlayerEvent;
import com.britenix.reignofnether.forge.event.server.ServerStartedEvent;
import com.britenix.reignofnether.forge.event.server.ServerStoppingEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.nation.DiplomacyServerEvents;
import com.britenix.reignofnether.nation.Ideology;
import com.britenix.reignofnether.nation.NationServerEvents;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.research.ResearchServerEvents;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.ResourceName;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientboundPacket;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

// AUTHORITATIVE SERVER SOURCE OF TRUTH for coins + market prices. All reads
// (coins/buyPrice/sellPrice) and writes (addCoins, trades, tax) happen here on the logical server.
//
// Amounts are WHOLE numbers (ints) throughout. Only the market price is fractional (a float, rounded when displayed/traded),
// and it is kept a float so that small price moves ACCUMULATE over many trades instead
// of rounding away individually.
public class TreasuryServerEvents {

    /**
     * At 20 ticks per second, 400 ticks is 20s; the modulo check in onServerTick fires on ticks
     * 400, 800 and so on.
     */
    public static final int TAX_INTERVAL = 400;        // ticks between automatic collections (20s) — short so taxes visibly tick up
    public static final int TAX_BASE = 5;              // every nation gets this much per interval, before scaling with population
    public static final int POP_PER_COIN = 4;           // tax grows by +1 coin for every this-many population
    public static final float MERCANTILISM_TAX_MULT = 1.5f; // the Mercantilism boost on the tax take
    public static final int MINT_ORE = 100;            // ore a minter spends per coin-mint
    public static final int MINT_COINS = 55;           // coins a minter yields per cycle
    public static final int MINT_COOLDOWN = 200;        // ticks a player must wait between mints (10s)
    public static final int BOUNTY_PER_POP = 4;        // coins a killing nation earns per unit of the slain unit's pop cost
    public static final int MIN_BOUNTY = 2;            // a floor so even units without pop cost are worth something
    public static final int MARKET_LOT = 100;          // resources moved per buy/sell
    public static final float BASE_PRICE = 60f;        // equilibrium coin price per trade of one lot, for every resource
    public static final float SELL_RATIO = 0.7f;       // sell pays this fraction of the current buy price
    // A single buy or sell nudges THAT resource's price; the price then slowly relaxes back to BASE_PRICE (PRICE_RECOVERY_TICKS cadence) and is hard-clamped to [MIN, MAX].
    private static final float BUY_PRICE_RISE = 1.08f;  // +8% per buy
    private static final float SELL_PRICE_DROP = 0.94f; // -6% per sell
    private static final float MIN_PRICE = 20f;
    private static final float MAX_PRICE = 400f;
    private static final int PRICE_RECOVERY_TICKS = 100; // price drifts toward BASE every ~5s — everything reverts
    private static final float PRICE_RECOVERY = 0.04f;   // closes 4% of the gap to BASE each recovery tick

    private static final Map<String, Integer> coins = new HashMap<>();   // ownerName → whole coins
    private static final Map<String, Integer> lastTax = new HashMap<>(); // ownerName → coins taken in the last automatic collection (for the HUD delta-arrow)
    /**
     * Order must match ResourceName.ordinal(), and the save keys priceFood/priceWood/priceOre rely
     * on this same order.
     */
    private static final float[] prices = {BASE_PRICE, BASE_PRICE, BASE_PRICE}; // indexed by ResourceName.ordinal(): FOOD, WOOD, ORE
    private static boolean pricesDirty = true;           // prices changed since the last sync to clients
    private static final Map<String, Long> mintReady = new HashMap<>(); // ownerName → tick at which they can next mint
    // Server-tick counter that drives every treasury cadence (taxes, price recovery, tributes, the save tick).
    // Mint cooldowns are stored as deadlines against this same clock.
    private static long ticks = 0L;

    // ---- Reads (any thread) ----

    public static int getCoins(String ownerName) {
        return coins.getOrDefault(ownerName, 0);
    }

    /** Price of buying one lot of {@code r} right now. */
    public static float getBuyPrice(ResourceName r) { return prices[r.ordinal()]; }

    /** Whole coins to BUY one lot — what the Market UI shows and deducts per buy (so client and server never disagree by rounding). */
    public static int buyPrice(ResourceName r) { return Math.round(prices[r.ordinal()]); }

    /** Whole coins received to SELL one lot — {@link #SELL_RATIO} of buyPrice, rounded. Only ever rounded here. */
    public static int sellPrice(ResourceName r) { return Math.round(prices[r.ordinal()] * SELL_RATIO); }

    // ---- Mutators (server thread only; broadcast to clients) ----

    /** Adjust a player's coin balance by a whole {@code amount} (negative spends) and re-sync. No-op for blank/zero. */
    public static void addCoins(String ownerName, int amount) {
        // Null or empty owners are skipped, so a balance is never stored under a blank key.
        if (ownerName == null || ownerName.isEmpty() || amount == 0) return;
        // Clamped at zero, so a spend larger than the balance empties it rather than going
        // negative.
        int after = Math.max(0, getCoins(ownerName) + amount);
        coins.put(ownerName, after);
        TreasuryClientboundPacket.syncCoins(ownerName, after, lastTax.getOrDefault(ownerName, 0));
    }

    // ---- Lifecycle ----

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent evt) {
        // Static state survives between worlds in one process, so it is wiped before the saved
        // data is loaded.
        clearAll();
        TreasurySaveData data = TreasurySaveData.getInstance(evt.getServer().overworld());
        coins.putAll(data.coins);
        for (int i = 0; i < prices.length; i++) // keep a stored price, else start at BASE_PRICE
            if (data.prices[i] > 0) prices[i] = data.prices[i];
        tributes.addAll(data.tributes); // re-arm any tributes that were running when the world was saved
        // Forces a price broadcast on the tenth tick after start.
        pricesDirty = true;
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent evt) {
        save(evt.getServer().overworld());
    }

    private static void save(ServerLevel level) {
        TreasurySaveData data = TreasurySaveData.getInstance(level);
        data.coins.clear();
        data.coins.putAll(coins);
        // Copies values into the save's own array, so later in-memory price changes do not reach
        // it until the next save.
        System.arraycopy(prices, 0, data.prices, 0, prices.length);
        data.tributes.clear();
        // The Tribute objects are shared, not copied; their paymentsLeft and ticksToNext go on
        // changing until the next save snapshots them again.
        data.tributes.addAll(tributes);
        data.save();
    }

    private static void clearAll() {
        tributes.clear();
        coins.clear();
        lastTax.clear();
        mintReady.clear();
        Arrays.fill(prices, BASE_PRICE);
        pricesDirty = true;
    }

    public static void reset() {
        clearAll();
        TreasuryClientboundPacket.reset();
    }

    /** Fresh join: give the new client the whole current coins/prices/tributes/mint-cooldown snapshot. */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent evt) {
        if (!(evt.getEntity() instanceof ServerPlayer sp)) return;
        coins.forEach((owner, amt) -> TreasuryClientboundPacket.syncCoins(owner, amt, lastTax.getOrDefault(owner, 0), sp));
        TreasuryClientboundPacket.syncPrices(prices, sp);
        TreasuryClientboundPacket.syncTributes(tributes, sp);
        syncCooldowns(sp.getName().getString());
    }

    // ---- Periodic collection + inflow + market pricing ----

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent evt) {
        // Counting only the END phase keeps one increment per server tick.
        if (evt.phase != TickEvent.Phase.END) return;
        ticks++;
        // The tick counter advances every tick regardless, so the cadence checks below stay
        // aligned.
        if (!tributes.isEmpty()) tickTributes(); // (tick always counts so timings don't drift; this scan only runs while a tribute is live)
        if (ticks % TAX_INTERVAL == 0) collectTaxes(evt.getServer().overworld());
        // Price recovers to BASE_PRICE on a faster cadence; dirty prices are synced to clients at most every 10 ticks.
        if (ticks % PRICE_RECOVERY_TICKS == 0) recoverPrices();
        if (pricesDirty && ticks % 10 == 0) { pricesDirty = false; TreasuryClientboundPacket.syncPrices(prices, null); }
        // Periodic disk write (coins/prices/tributes are mutated in memory; committed here).
        if (ticks % 1200 == 0) save(evt.getServer().overworld());
    }

    /// Automatic tax collection: every owner of a complete Mint is taxed once per interval,
    /// TAX_BASE plus one coin per POP_PER_COIN of current population, boosted by Mercantilism
    /// and by the "greedisgood" cheat.
    private static void collectTaxes(ServerLevel level) {
        // A set means an owner with several Mints is still taxed only once.
        Set<String> collectors = new HashSet<>();
        for (Building b : BuildingServerEvents.getBuildings())
            if (b instanceof Mint && b.isBuilt && !b.ownerName.isEmpty())
                collectors.add(b.ownerName);

        for (String owner : collectors) {
            int pop = UnitServerEvents.getCurrentPopulation(level, owner);
            // Float division keeps fractions until the final round; e.g. pop 10 gives 5 + 2.5 =
            // 7.5, which Mercantilism makes 11.25, rounding to 11.
            float tax = TAX_BASE + pop / (float) POP_PER_COIN;
            if (NationServerEvents.hasIdeology(owner, Ideology.MERCANTILISM)) {
                tax *= MERCANTILISM_TAX_MULT;
            }
            // "greedisgood" cheat: ten times the tax
            if (ResearchServerEvents.playerHasCheat(owner, "greedisgood")) {
                tax *= 10f;
            }
            int amt = Math.round(tax);
            lastTax.put(owner, amt);
            addCoins(owner, amt);
            // Let the owner's mint react to the collection
            Mint mint = getBuiltMint(owner);
            if (mint != null)
                mint.onTaxesCollected(amt);
        }
    }

    /// The first complete Mint owned by {@code owner}, or null if there is none.
    public static @Nullable Mint getBuiltMint(String owner) {
        for (Building b : BuildingServerEvents.getBuildings())
            if (b instanceof Mint m && b.isBuilt && b.ownerName.equals(owner))
                return m;
        return null;
    }

    // ---- Mercenary bounty (inflow) ----

    /// Bounty: a killer from a different, non-allied owner with a complete Mint earns coins
    /// for the slain unit, scaled by its pop cost.
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent evt) {
        LivingEntity dead = evt.getEntity();
        if (dead.level().isClientSide() || !(dead instanceof Unit deadUnit)) return;

        Entity killer = evt.getSource().getEntity();
        String killerOwner = killer == null ? null : DiplomacyServerEvents.getOwnerName(killer);
        String deadOwner = deadUnit.getOwnerName();
        // A kill with no owned source, or a kill of one's own unit, earns nothing.
        if (killerOwner == null || killerOwner.isEmpty() || killerOwner.equals(deadOwner)) return;

        if (AlliancesServerEvents.isAllied(killerOwner, deadOwner)) return;

        if (getBuiltMint(killerOwner) == null) return;

        ResourceCost cost = deadUnit.getCost();
        // A unit without a cost counts as 1 pop, which gives 4 coins, above MIN_BOUNTY.
        int pop = cost != null ? cost.population : 1;
        int bounty = Math.max(MIN_BOUNTY, pop * BOUNTY_PER_POP);
        addCoins(killerOwner, bounty);

        ServerPlayer kp = NationServerEvents.getPlayer(killerOwner);
        if (kp != null)
            kp.sendOverlayMessage(Component.translatable("hud.reignofnether.coins_bounty", bounty));
    }

    // ---- Player actions (validated here; the client never changes state directly) ----

    /// The treasury actions a client can request through [TreasuryServerboundPacket].
    public enum Action { MINT, BUY_FOOD, BUY_WOOD, BUY_ORE, SELL_FOOD, SELL_WOOD, SELL_ORE }

    /// Entry point for every client-requested treasury action; all of them need a complete Mint.
    public static void handleAction(ServerPlayer sp, Action action) {
        String owner = sp.getName().getString();
        Mint mint = getBuiltMint(owner);
        // The Mint is looked up again on every request, so an action arriving after its Mint fell
        // is refused.
        if (mint == null) { // all actions need a Mint
            sp.sendOverlayMessage(Component.translatable("hud.reignofnether.coins_need_mint"));
            return;
        }
        switch (action) {
            case MINT       -> mintCoins(sp, owner, mint);
            case BUY_FOOD   -> buy(sp, owner, mint, ResourceName.FOOD);
            case BUY_WOOD   -> buy(sp, owner, mint, ResourceName.WOOD);
            case BUY_ORE    -> buy(sp, owner, mint, ResourceName.ORE);
            case SELL_FOOD  -> sell(sp, owner, mint, ResourceName.FOOD);
            case SELL_WOOD  -> sell(sp, owner, mint, ResourceName.WOOD);
            case SELL_ORE   -> sell(sp, owner, mint, ResourceName.ORE);
        }
    }

    /** Current server tick (same absolute clock that drives the collection cadence). */
    private static long now() { return ticks; }

    private static void mintCoins(ServerPlayer sp, String owner, Mint mint) {
        // An owner with no entry defaults to tick 0 and is never on cooldown.
        if (mintReady.getOrDefault(owner, 0L) > now()) return; // on cooldown
        if (!ResourcesServerEvents.canAfford(owner, ResourceName.ORE, MINT_ORE)) {
            ResourcesClientboundPacket.warnInsufficientResources(owner, true, true, false);
            return;
        }
        ResourcesServerEvents.addSubtractResources(new Resources(owner, 0, 0, -MINT_ORE));
        int coins = MINT_COINS;
        if (NationServerEvents.hasIdeology(owner, Ideology.MERCANTILISM))
            coins = Math.round(coins * MERCANTILISM_TAX_MULT); // Mercantilist mints are extra juicy

        addCoins(owner, coins);
        mintReady.put(owner, now() + MINT_COOLDOWN);
        syncCooldowns(owner);
        mint.onMinted();
    }

    private static void buy(ServerPlayer sp, String owner, Mint mint, ResourceName res) {
        // The rounded price is both checked and deducted, matching what the client shows.
        int price = buyPrice(res);
        if (getCoins(owner) < price) {
            sp.sendOverlayMessage(Component.translatable("hud.reignofnether.coins_not_enough", price));
            return;
        }
        addCoins(owner, -price);
        Resources lot = lot(owner, res, MARKET_LOT);
        ResourcesServerEvents.addSubtractResources(lot);
        ResourcesClientboundPacket.showFloatingText(lot, mint.centrePos);
        // The new price compounds from the unrounded float; e.g. 60 × 1.08 = 64.8, which shows as
        // 65.
        setPrice(res, prices[res.ordinal()] * BUY_PRICE_RISE);
        mint.onTrade();
    }

    private static void sell(ServerPlayer sp, String owner, Mint mint, ResourceName res) {
        if (!ResourcesServerEvents.canAfford(owner, res, MARKET_LOT)) {
            ResourcesClientboundPacket.warnInsufficientResources(owner, res != ResourceName.FOOD, res != ResourceName.WOOD, res != ResourceName.ORE);
            return;
        }
        ResourcesServerEvents.addSubtractResources(lot(owner, res, -MARKET_LOT));
        // Pays at the pre-trade price; the drop applies only to the next sale.
        addCoins(owner, sellPrice(res));
        setPrice(res, prices[res.ordinal()] * SELL_PRICE_DROP);
        mint.onTrade();
    }

    /** A one-resource Resources lot of {@code delta} (+buy / -sell) for {@code owner}. */
    private static Resources lot(String owner, ResourceName res, int delta) {
        return new Resources(owner, res == ResourceName.FOOD ? delta : 0,
                res == ResourceName.WOOD ? delta : 0, res == ResourceName.ORE ? delta : 0);
    }

    private static void setPrice(ResourceName res, float p) {
        // Clamped to [20, 400], so repeated trades cannot push the price to zero or make it run
        // away.
        prices[res.ordinal()] = Math.max(MIN_PRICE, Math.min(MAX_PRICE, p));
        pricesDirty = true; // synced lazily by onServerTick
    }

    /** Drift each price toward BASE_PRICE; once within 0.5 of BASE it SNAPS to exactly BASE_PRICE. */
    private static void recoverPrices() {
        for (int i = 0; i < prices.length; i++) {
            int before = Math.round(prices[i]);
            // This closes 4% of the gap; e.g. 100 moves to 98.4. Prices above and below BASE both
            // converge toward it.
            prices[i] += (BASE_PRICE - prices[i]) * PRICE_RECOVERY;
            // Without the snap, the geometric decay would only approach BASE and never reach it.
            if (Math.abs(prices[i] - BASE_PRICE) < 0.5f) prices[i] = BASE_PRICE;
            if (before != Math.round(prices[i])) pricesDirty = true; // only when the rounded display changed
        }
    }

    // ---- Mint cooldown ----

    private static void syncCooldowns(String owner) {
        ServerPlayer sp = NationServerEvents.getPlayer(owner);
        if (sp == null) return;
        // Remaining cooldown in ticks, never negative; 0 when the player is ready to mint.
        int[] left = { (int) Math.max(0, mintReady.getOrDefault(owner, 0L) - now()) };
        TreasuryClientboundPacket.syncCooldowns(left, sp);
    }

    // ---- Gold for Peace (tribute) ----

    /** An active, persistent gold tribute. Positive amount = {@code payer} owes {@code payee}. */
    public static class Tribute {
        public final String payer, payee;
        public final int amount;
        public int paymentsLeft;
        public int ticksToNext;

        public Tribute(String payer, String payee, int amount, int paymentsLeft, int ticksToNext) {
            this.payer = payer; this.payee = payee; this.amount = amount;
            this.paymentsLeft = paymentsLeft; this.ticksToNext = ticksToNext;
        }

        /** Whether this tribute runs between the pair of nations, in either payer/payee order. */
        public boolean between(String a, String b) {
            return (payer.equals(a) && payee.equals(b)) || (payer.equals(b) && payee.equals(a));
        }

        /** Whether the nation pays or receives this tribute. */
        public boolean involves(String n) { return payer.equals(n) || payee.equals(n); }
    }

    private static final List<Tribute> tributes = new ArrayList<>();
    public static final int TRIBUTE_INTERVAL = 1200; // 1min at 20TPS

    public static List<Tribute> getTributes() { return tributes; }

    /** {@code payer} agrees to pay {@code payee} {@code amount} every {@link #TRIBUTE_INTERVAL} for {@code payments} installments. */
    public static void startTribute(String payer, String payee, int amount, int payments) {
        // Starting a tribute replaces any existing one between the pair in either direction, so at
        // most one exists per pair.
        tributes.removeIf(t -> t.between(payer, payee));
        // A ticksToNext of 0 is decremented to -1 on the next tick, so the first installment is
        // paid right away.
        tributes.add(new Tribute(payer, payee, amount, payments, 0)); // first payment on the next tick
        syncTributes();
    }

    /** Tick every active tribute once; pay the installment or break the tribute on default. */
    private static void tickTributes() {
        boolean changed = false;
        Iterator<Tribute> it = tributes.iterator();
        // Broken tributes are collected and handled after the loop, so breakTribute's side effects
        // run without touching the list mid-iteration.
        List<Tribute> broken = new ArrayList<>();
        while (it.hasNext()) {
            Tribute t = it.next();
            // The countdown is decremented every tick; only ticks where it reaches zero or less do
            // any work.
            if (--t.ticksToNext > 0) continue;
            changed = true;
            // A payer who is even one coin short breaks the whole tribute; partial payments are
            // never made.
            if (getCoins(t.payer) < t.amount) { // default: can't make this installment
                it.remove(); broken.add(t); continue;
            }
            addCoins(t.payer, -t.amount);
            addCoins(t.payee, t.amount);
            t.paymentsLeft--;
            tell(t.payer, Component.translatable("hud.reignofnether.tribute_paid", t.amount, NationServerEvents.getDisplayName(t.payee), t.paymentsLeft), true);
            tell(t.payee, Component.translatable("hud.reignofnether.tribute_received", t.amount, NationServerEvents.getDisplayName(t.payer), t.paymentsLeft), true);
            if (t.paymentsLeft <= 0) {
                it.remove();
                tell(t.payer, Component.translatable("diplomacy.reignofnether.tribute_done", NationServerEvents.getDisplayName(t.payer), NationServerEvents.getDisplayName(t.payee)), false);
                tell(t.payee, Component.translatable("diplomacy.reignofnether.tribute_done", NationServerEvents.getDisplayName(t.payer), NationServerEvents.getDisplayName(t.payee)), false);
            } else {
                // Later installments fall due every 1200 ticks (60s at 20 TPS).
                t.ticksToNext = TRIBUTE_INTERVAL;
            }
        }
        for (Tribute t : broken) breakTribute(t);
        if (changed) syncTributes();
    }

    /** The payer defaulted: announce the broken tribute to everyone and report a diplomatic incident. */
    private static void breakTribute(Tribute t) {
        PlayerServerEvents.sendMessageToAllPlayers("diplomacy.reignofnether.tribute_broken", true, NationServerEvents.getDisplayName(t.payer), NationServerEvents.getDisplayName(t.payee));
        DiplomacyServerEvents.onIncident(t.payer, t.payee);
    }

    /**
     * @param player  the one making the choice — the payer to stop paying (breaks the tribute), the payee to forgive it.
     * @param other   the other nation the tribute runs with.
     */
    public static void cancelTribute(String player, String other) {
        Tribute found = null;
        for (Tribute t : tributes)
            if (t.between(player, other)) found = t; // (there's at most one once each old one is removed on creation)
        if (found == null) return;
        tributes.remove(found);
        // Only the payee forgiving ends the tribute quietly; any other caller is treated as the
        // payer defaulting.
        if (found.payee.equals(player)) { // the payee forgives the tribute
            Component m = Component.translatable("diplomacy.reignofnether.tribute_forgiven", NationServerEvents.getDisplayName(found.payee), NationServerEvents.getDisplayName(found.payer));
            tell(found.payee, m, false);
            tell(found.payer, m, false);
        } else { // the payer stopping a tribute is the same default the countdown produces — the tribute is broken
            breakTribute(found);
        }
        syncTributes();
    }

    /// End any tribute that runs between the two named nations, without breaking it or sending a chat message.
    public static void endTributesBetween(String a, String b) {
        if (tributes.removeIf(t -> t.between(a, b))) syncTributes();
    }

    /// End every tribute a nation receives or pays.
    public static void removeTributesFor(String owner) {
        if (tributes.removeIf(t -> t.involves(owner)))
            syncTributes(); // changed-guarded like the other removals
    }

    /**
     * @param actionBar  true → action-bar message; false → coloured chat system message.
     */
    private static void tell(String owner, Component text, boolean actionBar) {
        ServerPlayer sp = NationServerEvents.getPlayer(owner);
        if (sp == null) return;
        if (actionBar) {
            sp.sendOverlayMessage(text);
        } else {
            sp.sendSystemMessage(text.copy().withStyle(s -> s.withColor(0xFFE3A6))); // gold diplomacy system message
        }
    }

    private static void syncTributes() {
        TreasuryClientboundPacket.syncTributes(tributes, null);
    }

    /// The owner's mint was destroyed: they lose half their coins, are warned if the mint was complete,
    /// and a chain-break sound plays at the mint.
    public static void onMintDestroyed(Mint mint) {
        String owner = mint.ownerName;
        // Integer halving rounds down, so a balance of 1 loses nothing and 7 loses 3.
        int lost = getCoins(owner) / 2;
        if (lost > 0) addCoins(owner, -lost);
        ServerPlayer sp = NationServerEvents.getPlayer(owner);
        // The coin loss applies even when the mint was unfinished; only the warning message
        // requires a complete mint.
        if (sp != null && mint.isBuilt) // only warn for a complete mint
            sp.sendSystemMessage(Component.translatable("server.reignofnether.mint_destroyed", lost).withStyle(s -> s.withColor(0xFF6060)));
        if (mint.getLevel() instanceof ServerLevel sl) {
            BlockPos c = mint.centrePos;
            sl.playSound(null, c, SoundEvents.CHAIN_BREAK, SoundSource.BLOCKS, 1.5f, 0.6f);
        }
    }
}
