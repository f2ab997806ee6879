// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.fabricmc.loader.launch;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.locale.Language;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;

/** The host's game side of the Launcher, loaded only once the mixins are installed (see Launcher). */
final class Game {
    private Game() {}

    private static boolean modsInitialized;
    private static MinecraftServer server;
    private static ServerPlayer player;

    static void run(String[] args) throws Exception {
        Path world = Path.of("run", "world");
        String name = "Player";
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--world") && i + 1 < args.length) world = Path.of(args[++i]);
            else if (args[i].equals("--player") && i + 1 < args.length) name = args[++i];
        }
        final Path worldDir = world;
        final String playerName = name;
        CountDownLatch ready = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        Thread serverThread = new Thread(() -> {
            try {
                start(worldDir, playerName);
            } catch (Throwable t) {
                failure[0] = t;
                ready.countDown();
                return;
            }
            ready.countDown();
            runTickLoop();
        }, "Server thread");
        serverThread.start();
        ready.await();
        if (failure[0] != null) {
            failure[0].printStackTrace(System.out);
            System.exit(1);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (server.isRunning() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("stop") || line.equals("/stop")) break;
            CompletableFuture<Integer> done = new CompletableFuture<>();
            final String command = line;
            server.execute(() -> {
                try { done.complete(runCommand(command)); }
                catch (Throwable t) { done.completeExceptionally(t); }
            });
            try { done.get(); } catch (Exception e) { System.out.println("[Server] command failed: " + e.getCause()); }
        }
        server.halt(false);
        serverThread.join();
        System.exit(0);
    }

    /** 20 ticks a second until halted, then the clean stop; on the server thread. */
    private static void runTickLoop() {
        long next = System.nanoTime();
        try {
            while (server.isRunning()) {
                tickOnce();
                next += 50_000_000L;
                long wait = next - System.nanoTime();
                if (wait > 0) {
                    long end = System.nanoTime() + wait;
                    while (server.isRunning() && System.nanoTime() < end) {
                        server.runAllTasks();
                        Thread.sleep(Math.max(1, Math.min(5, (end - System.nanoTime()) / 1_000_000L)));
                    }
                } else if (wait < -2_000_000_000L) {
                    next = System.nanoTime();
                }
            }
        } catch (Throwable t) {
            System.out.println("[Server] crashed on tick " + server.getTickCount() + ": " + t);
            t.printStackTrace(System.out);
        } finally {
            stop();
        }
    }

    // ---- in-process API (through Launcher) ----

    /** Initializes the mod once per JVM, starts a server on the calling thread, connects the player. */
    static synchronized MinecraftServer start(Path worldDir, String playerName) {
        if (server != null) {
            // a test that failed before its stop() must not fail every test after it
            System.out.println("[Loader] a server was still running: stopping it first");
            stop();
        }
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        Path dir = worldDir.toAbsolutePath().normalize();
        FabricLoader.getInstance().setGameDir(dir.getParent() != null ? dir.getParent() : dir);
        FabricLoader.getInstance().setEnvironmentType(EnvType.CLIENT);
        initMods();
        server = newServer(dir);
        try {
            server.startServer();
            player = server.getPlayerList().createPlayer(playerName, true);
            ClientPlayNetworking.setConnectedPlayer(player);
            joinClient();
            server.getPlayerList().placeNewPlayer(null, player, new CommonListenerCookie(player.getGameProfile()));
            server.runAllTasks();
        } catch (RuntimeException | Error e) {
            // a failed start leaves no server behind, so the next start (the next test) can run
            try {
                stop();
            } catch (RuntimeException | Error suppressed) {
                e.addSuppressed(suppressed);
            }
            throw e;
        }
        return server;
    }

    /** Runs one console line as the player's command; the command's result (0 = failed). Server thread only. */
    static int runCommand(String line) {
        requireServer();
        server.setServerThread(Thread.currentThread());
        String command = line.startsWith("/") ? line.substring(1) : line;
        CommandSourceStack source = player.createCommandSourceStack();
        return server.getCommands().execute(server.getCommands().getDispatcher().parse(command, source), command);
    }

    /** Runs n server ticks synchronously (each followed by a client tick). */
    static void tick(int n) {
        requireServer();
        server.setServerThread(Thread.currentThread());
        for (int i = 0; i < n; i++) tickOnce();
    }

    /** STOPPING, player leaves, saved data saved, STOPPED. */
    static synchronized void stop() {
        if (server == null) return;
        server.setServerThread(Thread.currentThread());
        try {
            // the client leaves first; what the stopping server sends after that reaches no one
            Minecraft.getInstance().disconnect();
            ClientPlayNetworking.setConnectedPlayer(null);
            server.stopServer();
        } finally {
            server = null;
            player = null;
        }
    }

    /** CLIENT's IntegratedServer(Path) when it extends MinecraftServer (so mc.getSingleplayerServer() can be it), else a plain one. */
    private static MinecraftServer newServer(Path dir) {
        try {
            Class<?> c = Class.forName("net.minecraft.client.server.IntegratedServer");
            if (MinecraftServer.class.isAssignableFrom(c))
                return (MinecraftServer) c.getConstructor(Path.class).newInstance(dir);
        } catch (NoSuchMethodException | ClassNotFoundException e) {
            // no integrated server offered: plain server
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the integrated server", e);
        }
        return new MinecraftServer(dir);
    }

    static MinecraftServer server() { return server; }
    static ServerPlayer player() { return player; }

    private static void requireServer() {
        if (server == null) throw new IllegalStateException("no server: call start() first");
    }

    private static void tickOnce() {
        server.tickServer();
        clientTick();
    }

    // ---- mod loading ----

    private static synchronized void initMods() {
        if (modsInitialized) return;
        modsInitialized = true;
        Launcher.installMixins();
        // the client loads every mod's assets/<id>/lang/en_us.json at start
        for (String id : Launcher.modIds)
            Language.getInstance().loadNamespace(id);
        for (String cls : Launcher.mainEntrypoints) {
            Object o = instantiate(cls);
            if (o instanceof ModInitializer m) m.onInitialize();
        }
        for (String cls : Launcher.clientEntrypoints) {
            Object o = instantiate(cls);
            if (o instanceof ClientModInitializer m) m.onInitializeClient();
        }
    }

    /** One instance per class, shared by the main and client entrypoints as Fabric does. */
    private static final java.util.Map<String, Object> INSTANCES = new java.util.HashMap<>();

    private static Object instantiate(String cls) {
        return INSTANCES.computeIfAbsent(cls, c -> {
            try {
                return Class.forName(c).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create entrypoint " + c, e);
            }
        });
    }

    // ---- client side (CLIENT's Minecraft, when it offers the hooks) ----

    /** Calls Minecraft.getInstance().joinLocalServer(MinecraftServer, ServerPlayer) when CLIENT's Minecraft has it. */
    private static void joinClient() {
        Method m = findMethod("joinLocalServer", MinecraftServer.class, ServerPlayer.class);
        if (m == null) return;
        try {
            m.invoke(Minecraft.getInstance(), server, player);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("client join failed", e.getCause() != null ? e.getCause() : e);
        }
    }

    /** Minecraft.getInstance().tick() when CLIENT's Minecraft has it (it fires the client tick events), else the events here. */
    private static void clientTick() {
        Method m = findMethod("tick");
        if (m != null) {
            try {
                m.invoke(Minecraft.getInstance());
            } catch (ReflectiveOperationException e) {
                Throwable c = e.getCause() != null ? e.getCause() : e;
                if (c instanceof RuntimeException r) throw r;
                throw new IllegalStateException(c);
            }
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(mc);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
    }

    private static final java.util.Map<String, Method> METHODS = new java.util.HashMap<>();

    private static Method findMethod(String name, Class<?>... params) {
        return METHODS.computeIfAbsent(name, n -> {
            try {
                return Minecraft.class.getMethod(n, params);
            } catch (NoSuchMethodException e) {
                return null;
            }
        });
    }
}
