/*
 * Keeps the client's copy of treasury state in static fields shared by every caller: per-owner
 * coin and last-tax totals, three market prices, one mint cooldown and the list of active
 * tributes. Incoming server syncs overwrite that state through the setters and reset. The getters
 * turn it into display values such as rounded buy and sell prices, a price trend and a cooldown
 * fraction. Between syncs the client tick counts cooldowns and tribute timers down, and logging
 * out restores every default.
 */
package com.britenix.reignofnether.treasury;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.buildings.nations.Mint;
import com.britenix.reignofnether.forge.client.event.ClientPlayerNetworkEvent;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.resources.ResourceName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Client-side store for treasury and market state, populated
 * by TreasuryClientboundPacket syncs from the server.
 */
public class TreasuryClient {

    // per-player coin totals
    private static final Map<String, Integer> coins = new HashMap<>();
    /**
     * Written together with coins in setCoins.
     */
    private static final Map<String, Integer> lastTax = new HashMap<>();

    // market prices, indexed by ResourceName ordinal
    private static final float[] prices = new float[]{60f, 60f, 60f};

    // server-authoritative cooldowns: [0] = mint
    private static final int[] cooldowns = new int[1];
    /**
     * Holds the tick count from the most recent sync, floored at 1. It is the denominator for
     * getCooldownFraction, and the tick countdown does not change it.
     */
    private static final int[] cooldownMax = new int[cooldowns.length];

    /**
     * An owner never synced reads as 0, here and in getLastTax.
     */
    public static int getCoins(String ownerName) { return coins.getOrDefault(ownerName, 0); }
    public static int getLastTax(String ownerName) { return lastTax.getOrDefault(ownerName, 0); }
    public static int buyPrice(ResourceName res) { return Math.round(prices[res.ordinal()]); }
    /**
     * The sell price is 70% of the raw price, rounded. With the default 60, the buy price is 60
     * and the sell price is Math.round(42.0) = 42.
     */
    public static int sellPrice(ResourceName res) { return Math.round(prices[res.ordinal()] * 0.70f); }

    /** 1 = price high, -1 = price low, 0 = neutral */
    public static int priceTrend(ResourceName res) {
        float p = prices[res.ordinal()];
        // The thresholds sit 10% above and below the default of 60. A price of exactly 66 or 54
        // counts as neutral.
        if (p > 66f) return 1;
        if (p < 54f) return -1;
        return 0;
    }
    public static int getMintCooldown() { return cooldowns[0]; }

    /** Fraction of the given cooldown remaining, for HUD overlays. */
    public static float getCooldownFraction(int cooldown) {
        // Only index 0 exists, so any other index throws. Before any sync, max is 0 and the result
        // is 0. If 200 ticks were synced and 50 have passed, the result is 150/200 = 0.75.
        int max = cooldownMax[cooldown];
        return max <= 0 ? 0f : (float) cooldowns[cooldown] / max;
    }

    /** True if the given player has at least one built Mint right now. */
    public static boolean hasBuiltMint(String ownerName) {
        // Scans the whole client building list on every call. Mints that are not yet built are not
        // counted.
        for (Building b : BuildingClientEvents.getBuildings()) {
            if (b instanceof Mint && b.isBuilt && b.ownerName.equals(ownerName))
                return true;
        }
        return false;
    }

    // active tributes between players, as last synced by the server
    public static class ClientTribute {
        public final String payer;
        public final String payee;
        public final int amount;
        public final int paymentsLeft;
        /**
         * The only mutable field. onClientTick decrements it until the next sync replaces the
         * whole list.
         */
        public int ticksToNext;

        ClientTribute(String payer, String payee, int amount, int paymentsLeft, int ticksToNext) {
            this.payer = payer;
            this.payee = payee;
            this.amount = amount;
            this.paymentsLeft = paymentsLeft;
            this.ticksToNext = ticksToNext;
        }
    }
    private static final List<ClientTribute> tributes = new ArrayList<>();

    /**
     * Matches the pair in either direction and returns the first match, or null if none.
     */
    @Nullable
    public static ClientTribute getTribute(String a, String b) {
        for (ClientTribute t : tributes)
            if ((t.payer.equals(a) && t.payee.equals(b)) || (t.payer.equals(b) && t.payee.equals(a)))
                return t;
        return null;
    }

    // -------------------------------------------------------------------------
    // Packet handlers
    // -------------------------------------------------------------------------

    public static void setTributes(String[] names, int[] ints) {
        // Clearing first means tributes dropped by the server disappear on the next sync.
        tributes.clear();
        // names layout: [payer0, payee0, payer1, payee1, ...]; ints: amount, left, ticksToNext
        for (int i = 0; i + 1 < names.length && (i / 2) * 3 + 2 < ints.length; i += 2) {
            // Pair number i/2 times three gives the start of that tribute's three ints.
            int k = (i / 2) * 3;
            tributes.add(new ClientTribute(names[i], names[i + 1], ints[k], ints[k + 1], ints[k + 2]));
        }
    }

    public static void setCoins(String ownerName, int amount, int lastTaxAmount) {
        coins.put(ownerName, amount);
        lastTax.put(ownerName, lastTaxAmount);
    }

    public static void setPrices(float[] updated) {
        // Copies only as many entries as both arrays hold. Extra incoming values are ignored, and
        // prices not covered keep their old values.
        System.arraycopy(updated, 0, prices, 0, Math.min(prices.length, updated.length));
    }

    public static void setCooldowns(int[] ticksLeft) {
        for (int i = 0; i < Math.min(cooldowns.length, ticksLeft.length); i++) {
            cooldowns[i] = ticksLeft[i];
            // Flooring at 1 keeps the fraction defined: a synced cooldown of 0 gives 0/1 = 0.
            cooldownMax[i] = Math.max(1, ticksLeft[i]);
        }
    }

    public static void reset() {
        tributes.clear();
        coins.clear();
        lastTax.clear();
        for (int i = 0; i < prices.length; i++) prices[i] = 60f;
        Arrays.fill(cooldowns, 0);
        // With max back at 0, getCooldownFraction returns 0 until the next sync.
        Arrays.fill(cooldownMax, 0);
    }

    // -------------------------------------------------------------------------
    // Events
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent evt) {
        // Only the END phase counts, so each tick decrements once rather than twice.
        if (evt.phase != TickEvent.Phase.END)
            return;
        // Counters stop at 0 and never go negative.
        for (int i = 0; i < cooldowns.length; i++)
            if (cooldowns[i] > 0) cooldowns[i]--;
        for (ClientTribute t : tributes)
            if (t.ticksToNext > 0) t.ticksToNext--;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut evt) {
        // Clearing on logout keeps one server's coins, prices and tributes from showing on the
        // next.
        reset();
    }
}
