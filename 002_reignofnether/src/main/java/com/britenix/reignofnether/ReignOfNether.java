package com.britenix.reignofnether;

import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.common.MinecraftForge;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.network.simple.SimpleChannel;
import com.britenix.reignofnether.registrars.PacketHandler;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's start: the Fabric main and client entrypoint. */
public class ReignOfNether implements ModInitializer, ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("reignofnether");

    /** Listener classes whose static {@code @SubscribeEvent} methods hear the bus on both sides. */
    private static final Class<?>[] SERVER_LISTENERS = {
    };

    /** Listener classes that exist only on the client. */
    private static final Class<?>[] CLIENT_LISTENERS = {
    };

    @Override
    public void onInitialize() {
        FabricEvents.init();
        PacketHandler.init();
        for (Class<?> listener : SERVER_LISTENERS)
            MinecraftForge.EVENT_BUS.register(listener);
        LOGGER.info("Reign of Nether loaded");
    }

    @Override
    public void onInitializeClient() {
        SimpleChannel.setClientSender((channel, id, data) -> ClientPlayNetworking.send(new SimpleChannel.ToServer(id, data)));
        ClientPlayNetworking.registerGlobalReceiver(SimpleChannel.ToClient.TYPE, (payload, context) ->
            SimpleChannel.receiveOnClient(payload.id(), payload.data(), context.client()::execute, context.player().registryAccess()));
        ClientTickEvents.START_CLIENT_TICK.register(client ->
            FabricEvents.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START)));
        ClientTickEvents.END_CLIENT_TICK.register(client ->
            FabricEvents.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END)));
        for (Class<?> listener : CLIENT_LISTENERS)
            MinecraftForge.EVENT_BUS.register(listener);
    }
}
