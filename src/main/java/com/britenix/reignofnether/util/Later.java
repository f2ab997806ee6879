package com.britenix.reignofnether.util;

import com.britenix.reignofnether.forge.network.simple.SimpleChannel;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;

/**
 * Runs work on the server thread after a delay, without owning a thread of its own.
 */
public final class Later {
    private Later() {}

    /**
     * Runs {@code work} on the server thread after {@code millis} milliseconds.
     * Nothing runs if there is no server, or if the server is no longer running
     * when the delay ends.
     */
    public static void onServer(long millis, Runnable work) {
        MinecraftServer server = SimpleChannel.server();
        if (server == null) return; // no server to run on
        // The delay runs on the common pool's delayed executor, so no thread is created and
        // nothing is blocked while waiting.
        CompletableFuture.delayedExecutor(millis, TimeUnit.MILLISECONDS)
            .execute(() -> {
                // Checked before queueing so no work is handed to a server that has already
                // stopped.
                if (server.isRunning())
                    server.execute(() -> {
                        // the server may have stopped while the task was queued
                        if(server.isRunning() && server.isSameThread())
                            work.run();
                    });
            });
    }

}
