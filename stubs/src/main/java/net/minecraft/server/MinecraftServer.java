// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * The in-process server: an overworld, the player list, the command tree and a task queue. Whoever drives it
 * calls startServer() once, tickServer() per tick (20 a second) and stopServer() at the end, all on one thread:
 * the server thread (isSameThread()).
 */
public class MinecraftServer implements Executor, CommandSource {
    public enum MultiplayerScope { LOCAL, LAN }

    private static final int TICK_TIMES = 100;

    private final Path worldPath;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<TickTask> tickTasks = new ArrayList<>();
    private final long[] tickTimesNanos = new long[TICK_TIMES];
    private final RegistryAccess registries = RegistryAccess.EMPTY;
    private Commands commands;
    private ResourceManager resourceManager;
    private volatile Thread serverThread;
    private volatile boolean running, stopped;
    private int tickCount;
    private long averageTickTimeNanos;
    private WorldData worldData;

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath.toAbsolutePath();
        this.playerList = new PlayerList(this);
    }

    /** Loads data, builds commands, creates the levels, then fires STARTING and STARTED. Call on the server thread. */
    public void startServer() {
        serverThread = Thread.currentThread();
        try {
            Files.createDirectories(worldPath.resolve("data"));
        } catch (Exception e) {
            throw new IllegalStateException("cannot create world folder " + worldPath, e);
        }
        reloadResources();
        commands = new Commands(Commands.CommandSelection.INTEGRATED, CommandBuildContext.simple(registries));
        // Only the overworld is created, so getLevel gives null for the Nether and End keys, which
        // the game's server loads as well.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        running = true;
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        runAllTasks();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        runAllTasks();
        log("Done: world " + worldPath);
    }

    /** Runs the data-pack reload listeners (the mod's JSON loaders) over the classpath data and <world>/datapacks/*. */
    public void reloadResources() {
        List<Path> packs = new ArrayList<>();
        Path dp = worldPath.resolve("datapacks");
        if (Files.isDirectory(dp))
            try (var s = Files.list(dp)) { s.filter(Files::isDirectory).sorted().forEach(packs::add); } catch (Exception ignored) {}
        resourceManager = new MultiPackResourceManager(PackType.SERVER_DATA, packs);
        ResourceManagerHelper.get(PackType.SERVER_DATA).reload(resourceManager);
    }

    /** One tick: queued tasks, START_SERVER_TICK, each level (START/END_LEVEL_TICK around it), END_SERVER_TICK. */
    public void tickServer() {
        long start = System.nanoTime();
        tickCount++;
        runAllTasks();
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            ServerTickEvents.START_LEVEL_TICK.invoker().onStartTick(level);
            level.tick(() -> true);
            ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }
        playerList.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        long t = System.nanoTime() - start;
        tickTimesNanos[tickCount % TICK_TIMES] = t;
        averageTickTimeNanos = (averageTickTimeNanos * 4 + t) / 5;
    }

    /** Runs queued tasks and the TickTasks that are due. */
    public void runAllTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) runTask(r);
        List<TickTask> due = new ArrayList<>();
        synchronized (tickTasks) {
            for (Iterator<TickTask> it = tickTasks.iterator(); it.hasNext(); ) {
                TickTask t = it.next();
                // A TickTask runs as soon as its tick is reached, after the plain queue; the game
                // runs tasks in queue order and may hold one back, up to three ticks, while the
                // tick has no time left.
                if (t.getTick() <= tickCount) { due.add(t); it.remove(); }
            }
        }
        for (TickTask t : due) runTask(t);
    }

    private void runTask(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            log("Error executing task: " + e);
            e.printStackTrace(System.out);
        }
    }

    /** Runs now on the server thread, otherwise queues for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (isSameThread()) runTask(task);
        else tasks.add(task);
    }

    public void schedule(TickTask task) {
        synchronized (tickTasks) { tickTasks.add(task); }
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Makes the calling thread the server thread (the launcher's ticking thread). */
    public void setServerThread(Thread thread) {
        serverThread = thread;
    }

    /** STOPPING, players leave, levels and saved data saved, STOPPED. Call on the server thread. */
    public void stopServer() {
        if (stopped) return;
        stopped = true;
        running = false;
        log("Stopping server");
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        runAllTasks();
        playerList.removeAll();
        // Apart from whatever removeAll does, only each level's saved data is written; the game's
        // server also saves chunks and closes each level here.
        for (ServerLevel level : levels.values()) level.getDataStorage().saveAndJoin();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
        log("Stopped");
    }

    /** Asks the driver to stop; stopServer() runs on the server thread. */
    public void halt(boolean wait) {
        // The wait argument is ignored and this returns at once; the game joins the server thread
        // when asked to wait.
        running = false;
    }

    public boolean isRunning() { return running; }
    public boolean isStopped() { return stopped; }
    public int getTickCount() { return tickCount; }
    public long getAverageTickTimeNanos() { return averageTickTimeNanos; }
    public long[] getTickTimesNanos() { return tickTimesNanos; }
    public PlayerList getPlayerList() { return playerList; }
    public int getPlayerCount() { return playerList.getPlayerCount(); }
    public int getMaxPlayers() { return playerList.getMaxPlayers(); }
    public Commands getCommands() { return commands; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public RegistryAccess registryAccess() { return registries; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    /** Read from the world's level.dat on first use; a world without one is named after its folder. */
    public synchronized WorldData getWorldData() {
        if (worldData == null) {
            CompoundTag data = new CompoundTag();
            Path levelDat = worldPath.resolve("level.dat");
            try {
                if (Files.exists(levelDat)) data = NbtIo.readCompressed(levelDat.toFile()).getCompoundOrEmpty("Data");
            } catch (IOException e) {
                log("cannot read " + levelDat + ": " + e);
            }
            worldData = new WorldData(data.getStringOr("LevelName", worldPath.getFileName().toString()),
                    data.getBooleanOr("allowCommands", true), Difficulty.byId(data.getByteOr("Difficulty", (byte) 2)));
        }
        return worldData;
    }

    /**
     * Ignores forced and sets the difficulty directly; the game leaves a locked difficulty alone
     * unless forced, keeps hardcore worlds on hard and tells players.
     */
    public void setDifficulty(Difficulty difficulty, boolean forced) { getWorldData().setDifficulty(difficulty); }
    public Path getWorldPath(LevelResource resource) { return worldPath.resolve(resource.getId()).normalize(); }
    public Path getServerDirectory() { return worldPath.getParent(); }
    /**
     * Fixed answers: this server always reports itself as singleplayer, integrated and not opened
     * to LAN.
     */
    public boolean isDedicatedServer() { return false; }
    public boolean isSingleplayer() { return true; }
    public boolean isPublished() { return false; }
    /**
     * A fixed text instead of the game's version name.
     */
    public String getServerVersion() { return "stand-in"; }

    /** The console's command source: permission level 4, output printed. */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        // The console source stands at the origin, while the game places it at the overworld spawn
        // point.
        return new CommandSourceStack(this, Vec3.ZERO, Vec2.ZERO, level, 4, "Server", Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        log(message.getString());
    }

    public static void log(String line) {
        System.out.println("[Server] " + line);
    }
}
