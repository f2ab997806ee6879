// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Server side of the in-process play connection. */
public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean unregisterGlobalReceiver(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.remove(type) != null;
    }

    /** Encodes the payload, decodes it and hands it to the client receiver (dropped when the client has none). */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        MinecraftServer server = ((net.minecraft.server.level.ServerLevel) player.level()).getServer();
        // Unlike Fabric, which queues the packet on the player's network connection, this stub
        // encodes, decodes and hands the payload to the client side within the same call.
        CustomPacketPayload decoded = LocalConnection.roundTrip(PayloadTypeRegistry.clientboundPlay(), payload, server.registryAccess());
        LocalConnection.sentToClient++;
        ClientPlayNetworking.deliver(player, decoded);
    }

    /**
     * True here whenever a clientbound codec is registered for the type, while Fabric answers
     * whether the connected client has declared a receiver for that channel.
     */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return PayloadTypeRegistry.clientboundPlay().get(type) != null;
    }

    /** Called by ClientPlayNetworking.send: runs the receiver on the server thread. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, CustomPacketPayload payload) {
        MinecraftServer server = ((net.minecraft.server.level.ServerLevel) player.level()).getServer();
        CustomPacketPayload decoded = LocalConnection.roundTrip(PayloadTypeRegistry.serverboundPlay(), payload, server.registryAccess());
        LocalConnection.sentToServer++;
        PlayPayloadHandler<CustomPacketPayload> h = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(decoded.type());
        if (h == null) { LocalConnection.dropped++; return; }
        Context ctx = new Context(player, server);
        if (server.isSameThread()) h.receive(decoded, ctx);
        else server.execute(() -> h.receive(decoded, ctx));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(ServerPlayer player, MinecraftServer server) {
        public PacketSender responseSender() {
            return p -> send(player, p);
        }
    }
}
