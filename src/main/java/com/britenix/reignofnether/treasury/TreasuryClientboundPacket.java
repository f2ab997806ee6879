/*
 * Carries a single server-to-client treasury update whose Action decides which fields matter.
 * ownerName holds an owner for COINS, or the NUL-joined tribute names for TRIBUTES. ints carry
 * coin and tax, cooldown ticks or tribute numbers, and floats carry prices. The static helpers
 * build a packet and send it to one player or to all. The buffer constructor must read fields in
 * exactly the order encode writes them, and handle passes the result to the matching
 * TreasuryClient setter on the client.
 */
package com.britenix.reignofnether.treasury;

import com.britenix.reignofnether.forge.api.distmarker.Dist;
import com.britenix.reignofnether.forge.fml.DistExecutor;
import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.forge.network.PacketDistributor;
import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

// server -> client treasury sync: coin totals, prices, cooldowns, tributes, reset
public class TreasuryClientboundPacket {

    /**
     * writeEnum and readEnum carry the constant, so both sides need the same constant order.
     */
    public enum Action { COINS, PRICES, COOLDOWNS, TRIBUTES, RESET }

    private final Action action;
    /**
     * Empty for PRICES, COOLDOWNS and RESET.
     */
    private final String ownerName;
    private final int[] ints;
    private final float[] floats;

    /**
     * Broadcasts to every player, so each client learns every owner's totals.
     */
    public static void syncCoins(String ownerName, int coins, int lastTax) {
        PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
            new TreasuryClientboundPacket(Action.COINS, ownerName, new int[]{coins, lastTax}, new float[0]));
    }

    public static void syncCoins(String ownerName, int coins, int lastTax, ServerPlayer player) {
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
            new TreasuryClientboundPacket(Action.COINS, ownerName, new int[]{coins, lastTax}, new float[0]));
    }

    public static void syncPrices(float[] prices, @Nullable ServerPlayer player) {
        // The clone gives the packet its own array.
        TreasuryClientboundPacket p = new TreasuryClientboundPacket(Action.PRICES, "", new int[0], prices.clone());
        if (player != null)
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), p);
        else
            PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), p);
    }

    /**
     * Array positions match the client cooldown indices, with 0 being the mint.
     */
    public static void syncCooldowns(int[] ticksLeft, ServerPlayer player) {
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
            new TreasuryClientboundPacket(Action.COOLDOWNS, "", ticksLeft, new float[0]));
    }

    /**
     * A null player broadcasts to all; otherwise only that player receives the list.
     */
    public static void syncTributes(List<TreasuryServerEvents.Tribute> all, @Nullable ServerPlayer player) {
        // names: payer + '\0' + payee per tribute; ints: amount, left, ticksToNext (clamped to >= 0)
        StringBuilder sb = new StringBuilder();
        int[] ints = new int[all.size() * 3];
        for (int i = 0; i < all.size(); i++) {
            TreasuryServerEvents.Tribute t = all.get(i);
            // Tributes A→B and C→D become "A\0B\0C\0D" with ints [a1,l1,t1,a2,l2,t2]. The client
            // splits these back into four names and two triples.
            if (i > 0) sb.append('\0');
            sb.append(t.payer).append('\0').append(t.payee);
            ints[i * 3] = t.amount;
            ints[i * 3 + 1] = t.paymentsLeft;
            // Clamping keeps the client countdown from starting below zero.
            ints[i * 3 + 2] = Math.max(0, t.ticksToNext);
        }
        TreasuryClientboundPacket p = new TreasuryClientboundPacket(Action.TRIBUTES, sb.toString(), ints, new float[0]);
        if (player != null)
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), p);
        else
            PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), p);
    }

    public static void reset() {
        PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
            new TreasuryClientboundPacket(Action.RESET, "", new int[0], new float[0]));
    }

    public TreasuryClientboundPacket(Action action, String ownerName, int[] ints, float[] floats) {
        this.action = action;
        this.ownerName = ownerName;
        this.ints = ints;
        this.floats = floats;
    }

    public TreasuryClientboundPacket(FriendlyByteBuf buffer) {
        // Must mirror encode's order: enum, string, int array, then float count and floats.
        this.action = buffer.readEnum(Action.class);
        this.ownerName = buffer.readUtf();
        this.ints = buffer.readVarIntArray();
        int len = buffer.readVarInt();
        this.floats = new float[len];
        for (int i = 0; i < len; i++)
            this.floats[i] = buffer.readFloat();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeEnum(action);
        buffer.writeUtf(ownerName);
        buffer.writeVarIntArray(ints);
        buffer.writeVarInt(floats.length);
        for (float f : floats)
            buffer.writeFloat(f);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork runs the update on the main thread, the same thread as the client tick
        // handler that mutates this state.
        ctx.get().enqueueWork(() -> {
            // Runs only on the client distribution; elsewhere the body is skipped.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                switch (action) {
                    // Expects at least two ints, as syncCoins always supplies.
                    case COINS -> TreasuryClient.setCoins(ownerName, ints[0], ints[1]);
                    case PRICES -> TreasuryClient.setPrices(floats);
                    case COOLDOWNS -> TreasuryClient.setCooldowns(ints);
                    case TRIBUTES -> {
                        // An empty string means no tributes. Splitting with limit -1 keeps
                        // trailing empty strings, so an empty name still stays paired.
                        TreasuryClient.setTributes(ownerName.isEmpty() ? new String[0]
                            : ownerName.split("\0", -1), ints);
                    }
                    case RESET -> TreasuryClient.reset();
                }
            });
        });
        // The packet is marked handled at once, while the queued work runs later.
        ctx.get().setPacketHandled(true);
        return true;
    }
}
