// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Client side of the in-process play connection. One local client, connected as one server player. */
public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    private static volatile ServerPlayer connectedAs;

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean unregisterGlobalReceiver(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.remove(type) != null;
    }

    /** Set by the launcher: the server player the local client plays as (null = not connected). */
    public static void setConnectedPlayer(ServerPlayer player) {
        connectedAs = player;
    }

    public static ServerPlayer connectedPlayer() {
        return connectedAs;
    }

    /** Sends to the server as the connected player; dropped when not connected. */
    public static void send(CustomPacketPayload payload) {
        ServerPlayer p = connectedAs;
        // Fabric throws here instead when not in game.
        if (p == null) { LocalConnection.dropped++; return; }
        ServerPlayNetworking.receive(p, payload);
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        // Ignores type; Fabric also checks that the server accepts it.
        return connectedAs != null;
    }

    /** Called by ServerPlayNetworking.send; only packets for the local client's player reach the receivers. */
    @SuppressWarnings("unchecked")
    public static void deliver(ServerPlayer to, CustomPacketPayload payload) {
        if (to != connectedAs) return;
        PlayPayloadHandler<CustomPacketPayload> h = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        if (h == null) { LocalConnection.dropped++; return; }
        // Runs on the caller's thread; Fabric uses the client thread.
        h.receive(payload, new Context(Minecraft.getInstance()));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {
        public net.minecraft.client.player.LocalPlayer player() {
            return client.player;
        }

        public PacketSender responseSender() {
            return ClientPlayNetworking::send;
        }
    }
}
