package com.britenix.reignofnether.registrars;

import com.britenix.reignofnether.forge.network.NetworkDirection;
import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.forge.network.simple.SimpleChannel;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;

/** The mod's one packet channel; the start calls {@link #init()} once to register every packet. */
public final class PacketHandler {
    public static SimpleChannel INSTANCE;

    private static int nextId = 0;

    private PacketHandler() {}

    public static void init() {
        INSTANCE = new SimpleChannel();
    }

    private static <M> void register(Class<M> cls, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiFunction<M, Supplier<NetworkEvent.Context>, Boolean> handler) {
        INSTANCE.messageBuilder(cls, nextId++, direction)
            .encoder(encoder).decoder(decoder).consumerMainThread(handler).add();
    }
}
