package com.britenix.reignofnether.forge.network;

import com.britenix.reignofnether.ReignOfNether;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/**
 * The slice of Forge's {@code NetworkEvent} the packet handlers touch: a context carrying the {@link #getDirection() direction},
 * the {@link #getSender() sending player} (server side), a marshalled {@link #enqueueWork} back onto the game thread, and the
 * {@link #setPacketHandled(boolean) handled flag}. Obtained via the {@code Supplier<NetworkEvent.Context>} a packet consumer gets.
 */
public final class NetworkEvent {
	private NetworkEvent() {
	}

	/**
	 * Made fresh for every received message, so the handled flag never carries over between
	 * messages.
	 */
	public static final class Context {
		private final NetworkDirection direction;
		/**
		 * Null on the client, where no player sent the packet.
		 */
		private final @Nullable ServerPlayer sender;
		private final Executor gameThread;
		private boolean handled = false;

		public Context(NetworkDirection direction, @Nullable ServerPlayer sender, Executor gameThread) {
			this.direction = direction;
			this.sender = sender;
			this.gameThread = gameThread;
		}

		public NetworkDirection getDirection() {
			return direction;
		}

		public @Nullable ServerPlayer getSender() {
			return sender;
		}

		/** Run {@code work} on the game thread; failures are logged and rethrown. */
		public CompletableFuture<Void> enqueueWork(Runnable work) {
			// The future completes exceptionally too, but the log line is written whether or not
			// anyone reads that future.
			return CompletableFuture.runAsync(() -> {
				try {
					work.run();
				} catch (RuntimeException | Error e) {
					ReignOfNether.LOGGER.error("A packet's work failed", e);
					throw e;
				}
			}, gameThread);
		}

		public void setPacketHandled(boolean handled) {
			this.handled = handled;
		}

		public boolean getPacketHandled() {
			return handled;
		}
	}
}
