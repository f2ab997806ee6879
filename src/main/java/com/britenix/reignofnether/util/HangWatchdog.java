package com.britenix.reignofnether.util;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.forge.network.simple.SimpleChannel;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

/**
 * When the server tick or the client game tick stops advancing for a while,
 * or a running world is never joined by the player, this watchdog dumps every
 * thread's stack to logs/ron-hang-*.txt.
 */
public class HangWatchdog {

    private static final long CHECK_MS = 5_000;    // how often the daemon looks (ms)
    private static final long SERVER_STALL_MS = 30_000;   // how long the server tick must stop before it is a hang
    private static final long CLIENT_STALL_MS = 30_000;   // how long the render thread must stop before it is a hang
    private static final long JOIN_STALL_MS = 45_000;    // server running while the player never joins
    private static final int MAX_DUMPS = 6;         // never spam the disk

    // written by the client tick loop, read by the watchdog thread
    private static volatile long lastClientTickMs = 0L;
    private static volatile boolean clientPaused = false;
    private static volatile boolean clientInWorld = false;

    private static int lastServerTick = -1;
    private static long lastServerProgressMs = 0L;
    private static long serverWithoutPlayerSinceMs = 0L;
    private static boolean serverDumped = false;
    private static boolean clientDumped = false;
    private static boolean joinDumped = false;
    private static int dumps = 0;
    private static boolean started = false;

    /** Called from the client tick loop (render thread) - cheap on purpose. */
    public static void clientTicked(boolean paused, boolean inWorld) {
        lastClientTickMs = System.currentTimeMillis();
        clientPaused = paused;
        clientInWorld = inWorld;
    }

    public static synchronized void start() {
        // Guarded by synchronized so repeated calls start exactly one daemon thread.
        if (started)
            return;
        started = true;
        Thread thread = new Thread(HangWatchdog::run, "RoN hang watchdog");
        // Daemon so the JVM can still exit while this thread is sleeping between checks.
        thread.setDaemon(true);
        // Below normal priority so the watchdog does not compete with the game threads it is
        // watching.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    private static void run() {
        while (true) {
            try {
                Thread.sleep(CHECK_MS);
                check();
            } catch (InterruptedException interrupted) {
                return;
            } catch (Throwable ignored) {
                // never die
            }
        }
    }

    private static void check() {
        long now = System.currentTimeMillis();
        // no server, or one that is no longer running: nothing to watch on that side
        MinecraftServer server = SimpleChannel.server();
        if (server != null && server.isRunning()) {
            int tick = server.getTickCount();
            // a paused client legitimately does not tick the server either
            if (tick != lastServerTick || clientPaused) {
                lastServerTick = tick;
                lastServerProgressMs = now;
                serverDumped = false;
            } else if (!serverDumped && now - lastServerProgressMs > SERVER_STALL_MS) {
                serverDumped = true;
                dump("the server has not ticked for " + (now - lastServerProgressMs) / 1000 + " s"
                    + " (tick " + tick + ")");
            }
            boolean hasClient = lastClientTickMs != 0;

            // a live client that is not in a world while the server runs with
            // nobody on it: the player never got to join
            if (hasClient && !clientInWorld && tick > 20 * 2 && server.getPlayerCount() == 0) {
                // Zero means the clock is not running, so the first qualifying check only records
                // the start time and never dumps.
                if (serverWithoutPlayerSinceMs == 0)
                    serverWithoutPlayerSinceMs = now;
                else if (!joinDumped && now - serverWithoutPlayerSinceMs > JOIN_STALL_MS) {
                    joinDumped = true;
                    dump("the world has been running for "
                        + (now - serverWithoutPlayerSinceMs) / 1000
                        + " s but the player has not joined it (server tick " + tick + ")");
                }
            } else {
                serverWithoutPlayerSinceMs = 0;
                joinDumped = false;
            }
        } else {
            // With no running server, progress is treated as happening now, so a server that
            // starts later is not seen as stalled straight away.
            lastServerProgressMs = now;
            lastServerTick = -1;
            serverWithoutPlayerSinceMs = 0;
            joinDumped = false;
            serverDumped = false;
        }

        // lastClientTickMs stays 0 until a client has ticked at least once
        long lastClient = lastClientTickMs;
        if (lastClient != 0) {
            // The client dump fires once per stall and is re-armed only after a tick newer than 30
            // s is seen.
            if (now - lastClient > CLIENT_STALL_MS) {
                if (!clientDumped) {
                    clientDumped = true;
                    dump("the game (render thread) has not ticked for " + (now - lastClient) / 1000 + " s");
                }
            } else {
                clientDumped = false;
            }
        }
    }

    private static void dump(String reason) {
        // The cap covers all three kinds of dump together, and the counter is never reset, so a
        // session writes at most six files.
        if (dumps >= MAX_DUMPS)
            return;
        dumps++;

        StringBuilder sb = new StringBuilder();
        sb.append("Reign of Nether hang report\n");
        sb.append("Time: ").append(new Date()).append('\n');
        sb.append("Reason: ").append(reason).append("\n\n");

        // deadlock snapshot first
        try {
            java.lang.management.ThreadMXBean mx =
                ManagementFactory.getThreadMXBean();
            // findDeadlockedThreads returns null when no thread is deadlocked, so the null check
            // is required.
            long[] deadlocked = mx.findDeadlockedThreads();
            if (deadlocked != null && deadlocked.length > 0)
                sb.append("DEADLOCKED THREAD IDS: ").append(Arrays.toString(deadlocked))
                    .append("\n\n");
        } catch (Throwable ignored) {}

        Map<Thread, StackTraceElement[]> all = Thread.getAllStackTraces();
        List<Thread> threads = new ArrayList<>(all.keySet());
        threads.sort(Comparator
            .comparingInt((Thread picked) -> {
                // most interesting threads first, then alphabetical
                String n = picked.getName();
                if (n.equals("Render thread")) return 0;
                if (n.equals("Server thread")) return 1;
                if (n.startsWith("Worker-Main")) return 2;
                if (n.startsWith("Netty")) return 3;
                return 4;
            })
            .thenComparing(Thread::getName));

        for (Thread picked : threads) {
            sb.append('"').append(picked.getName()).append("\" id=").append(picked.getId())
                .append(' ').append(picked.getState());
            if (picked.isDaemon())
                sb.append(" daemon");
            sb.append('\n');
            // Uses the same snapshot as the thread list, so every key has a stack even if the
            // thread ended after the snapshot was taken.
            for (StackTraceElement frame : all.get(picked))
                sb.append("    at ").append(frame).append('\n');
            sb.append('\n');
        }

        try {
            // The file name is to the second, so two dumps within the same second write to the
            // same path.
            String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
            Path file = FabricLoader.getInstance().getGameDir().resolve("logs")
                .resolve("ron-hang-" + stamp + ".txt");
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
            ReignOfNether.LOGGER.error("Hang detected ({}); thread dump saved to {}", reason, file);
        } catch (IOException e) {
            ReignOfNether.LOGGER.error("Hang detected ({}); could not save the thread dump: {}",
                reason, e.getMessage());
        }
    }
}
