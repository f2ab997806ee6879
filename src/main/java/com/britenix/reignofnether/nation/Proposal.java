package com.britenix.reignofnether.nation;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;

/** A trade, peace, alliance or tribute offer between two nations. */
public class Proposal {

    /**
     * Three constants have no use in the code shown here, so nothing here enforces them.
     */
    public static final int LIFETIME_TICKS = 1800;

    public static final int LETTER_LIFETIME_TICKS = 6000;

    public static final int MAX_TEXT = 300;
    public static final int MAX_ITEMS = 64;

    public enum Type {
        PEACE,
        ALLIANCE,
        TRADE,
        TRIBUTE
    }

    public final int id;
    public final Type type;
    public final String from;
    public final String to;
    /** Resources the proposer gives to the receiver if it is accepted. */
    public final int giveFood, giveWood, giveOre, giveCoins;
    /** Resources the proposer asks from the receiver in return. */
    public final int askFood, askWood, askOre, askCoins;
    /** Number of payments, never negative. */
    public final int payments;
    /** Ticks until the offer lapses unanswered. */
    public int ticksLeft;

    /** An optional free-form message, capped at MAX_TEXT characters. */
    public final String text;

    /** Buildings and units the proposer offers up or demands. */
    public final long[] giveBuildings, askBuildings;
    public final Map<String, Integer> giveUnits;
    public final Map<String, Integer> askUnits;

    public Proposal(int id, Type type, String from, String to,
                    int[] give, int[] ask, int payments, int ticksLeft) {
        this(id, type, from, to, give, ask, payments, ticksLeft, "", new long[0], new long[0], Map.of(), Map.of());
    }

    /** The full constructor: the resources, an accompanying message and the units and buildings offered. */
    public Proposal(int id, Type type, String from, String to,
                    int[] give, int[] ask, int payments, int ticksLeft,
                    String text, long[] giveBuildings, long[] askBuildings,
                    Map<String, Integer> giveUnits, Map<String, Integer> askUnits) {
        this.id = id;
        this.type = type;
        this.from = from;
        this.to = to;
        // Each resource is clamped at zero, so a negative offer such as -50 food is stored as 0
        // and cannot reverse the direction of the deal. Both arrays need at least four entries.
        this.giveFood = Math.max(0, give[0]);
        this.giveWood = Math.max(0, give[1]);
        this.giveOre = Math.max(0, give[2]);
        this.giveCoins = Math.max(0, give[3]);
        this.askFood = Math.max(0, ask[0]);
        this.askWood = Math.max(0, ask[1]);
        this.askOre = Math.max(0, ask[2]);
        this.askCoins = Math.max(0, ask[3]);
        this.payments = Math.max(0, payments);
        this.ticksLeft = ticksLeft;
        // A null message becomes "", so hasText and write can rely on text never being null. A 500
        // character message keeps its first 300.
        this.text = text == null ? "" : (text.length() > MAX_TEXT ? text.substring(0, MAX_TEXT) : text);
        this.giveBuildings = giveBuildings;
        this.askBuildings = askBuildings;
        this.giveUnits = cleanUnits(giveUnits);
        this.askUnits = cleanUnits(askUnits);
    }

    /**
     * This returns a fresh insertion-ordered map. It drops null or empty names and null, zero or
     * negative counts, so every stored count is at least 1.
     */
    private static Map<String, Integer> cleanUnits(Map<String, Integer> units) {
        Map<String, Integer> out = new LinkedHashMap<>();
        if (units != null)
            units.forEach((k, v) -> { if (k != null && !k.isEmpty() && v != null && v > 0) out.put(k, v); });
        return out;
    }

    public boolean involves(String playerName) {
        return from.equals(playerName) || to.equals(playerName);
    }

    public boolean hasText() {
        return !text.isBlank();
    }

    /** True when the proposer offers units or buildings as part of the deal. */
    public boolean givesAssets() {
        return giveBuildings.length > 0 || !giveUnits.isEmpty();
    }

    /** True when the proposer asks the receiver for units or buildings as part of the deal. */
    public boolean asksAssets() {
        return askBuildings.length > 0 || !askUnits.isEmpty();
    }

    public boolean hasAssets() {
        return givesAssets() || asksAssets();
    }

    /** True when the proposer asks for nothing, a gift. */
    public boolean asksNothing() {
        return askFood == 0 && askWood == 0 && askOre == 0 && askCoins == 0 && !asksAssets();
    }

    /** True when the proposer gives nothing, a plain demand. */
    public boolean givesNothing() {
        return giveFood == 0 && giveWood == 0 && giveOre == 0 && giveCoins == 0 && !givesAssets();
    }

    /** True when either side of the deal puts something on the table, i.e. it is not a bare message. */
    public boolean hasPayment() {
        // This is false only when both sides are empty, i.e. a message-only letter.
        return !(asksNothing() && givesNothing());
    }

    /** True when there is anything at stake, a deal or a letter at the minimum. */
    public boolean hasTerms() {
        return hasPayment() || hasText();
    }

    /** A gift is a trade that asks for nothing in return. */
    public boolean isGift() {
        return type == Type.TRADE && asksNothing();
    }

    /** A tribute proposal in which the proposer offers coins. */
    public boolean isTributeOffer() {
        return type == Type.TRIBUTE && giveCoins > 0;
    }

    /** The tribute amount, whether offered or demanded. */
    public int getTributeAmount() {
        // Both sides are clamped at zero, so this gives whichever side is nonzero. For example,
        // offering 0 and demanding 40 gives 40.
        return Math.max(giveCoins, askCoins);
    }

    public static int unitCount(Map<String, Integer> units) {
        int n = 0;
        for (int v : units.values()) n += v;
        return n;
    }

    /**
     * The field order here must match read exactly, because the buffer carries no field names.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeVarInt(id);
        buf.writeEnum(type);
        buf.writeUtf(from);
        buf.writeUtf(to);
        buf.writeVarIntArray(new int[]{ giveFood, giveWood, giveOre, giveCoins });
        buf.writeVarIntArray(new int[]{ askFood, askWood, askOre, askCoins });
        buf.writeVarInt(payments);
        buf.writeVarInt(ticksLeft);
        // The 1200 limit here must match the limit in read, or reading will fail. It sits well
        // above MAX_TEXT, so a capped message always fits.
        buf.writeUtf(text, 1200);
        buf.writeLongArray(giveBuildings);
        buf.writeLongArray(askBuildings);
        writeUnits(buf, giveUnits);
        writeUnits(buf, askUnits);
    }

    public static void writeUnits(FriendlyByteBuf buf, Map<String, Integer> units) {
        buf.writeVarInt(units.size());
        units.forEach((k, v) -> { buf.writeUtf(k); buf.writeVarInt(v); });
    }

    public static Map<String, Integer> readUnits(FriendlyByteBuf buf) {
        Map<String, Integer> units = new LinkedHashMap<>();
        // The count is capped at MAX_ITEMS, so a bogus size from the wire cannot start a huge
        // loop. When the sender wrote more entries than that, the extra ones stay unread in the
        // buffer.
        int n = Math.min(MAX_ITEMS, buf.readVarInt());
        for (int i = 0; i < n; i++) units.put(buf.readUtf(), buf.readVarInt());
        return units;
    }

    public static Proposal read(FriendlyByteBuf buf) {
        return new Proposal(
                buf.readVarInt(),
                buf.readEnum(Type.class),
                buf.readUtf(),
                buf.readUtf(),
                buf.readVarIntArray(4),
                buf.readVarIntArray(4),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readUtf(1200),
                buf.readLongArray(),
                buf.readLongArray(),
                readUnits(buf),
                readUnits(buf)
        );
    }
}
