// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The client, one per process. The launcher joins it to the in-process server (joinLocalServer),
 * then calls tick() once per client tick; nothing is drawn.
 */
public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final Gui gui;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final LevelExtractor levelExtractor = new LevelExtractor(levelRenderer, new SectionUpdateTracker());
    public final ParticleEngine particleEngine = new ParticleEngine();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public Entity crosshairPickEntity;
    private Entity cameraEntity;

    private final Window window = new Window(1L);
    /**
     * Fixed at 1; Minecraft's timer gives the fraction of the current tick.
     */
    private final DeltaTracker deltaTracker = runsNormally -> 1.0F;
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(entityModels);
    private final BlockColors blockColors = new BlockColors();
    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, List.of());
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private MinecraftServer server;
    private ClientPacketListener connection;
    private volatile boolean running = true;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
        this.gui = new Gui(this);
    }

    /** The client; made on first use, in the loader's game directory. */
    public static synchronized Minecraft getInstance() {
        // Made on first use; Minecraft's getInstance only returns the client built at startup.
        if (instance == null) new Minecraft(FabricLoader.getInstance().getGameDir().toFile());
        return instance;
    }

    public Window getWindow() { return window; }
    public DeltaTracker getDeltaTracker() { return deltaTracker; }
    public TextureManager getTextureManager() { return textureManager; }
    public ModelManager getModelManager() { return modelManager; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public BlockColors getBlockColors() { return blockColors; }
    public SoundManager getSoundManager() { return soundManager; }
    /** The in-process server when the launcher made it an IntegratedServer, else null. */
    public IntegratedServer getSingleplayerServer() { return server instanceof IntegratedServer s ? s : null; }
    public ClientPacketListener getConnection() { return connection; }

    /** The client resources (assets/ on the class path). */
    public ResourceManager getResourceManager() { return resourceManager; }

    /** Nothing is ever loading over the screen here. */
    public Overlay getOverlay() { return null; }

    /** The saved worlds, under saves/ in the game directory. */
    public LevelStorageSource getLevelSource() {
        // New source per call; Minecraft keeps the one made at startup.
        return new LevelStorageSource(gameDirectory.toPath().resolve("saves"));
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(getLevelSource());
    }

    /** The remote server joined, or null in single player. */
    public ServerData getCurrentServer() { return null; }

    /** Nothing is drawn; reports the tick rate as frames. */
    public int getFps() { return 20; }

    /** Applies the GUI scale option (0 keeps the window's) and lays the open screen out again. */
    public void resizeDisplay() {
        int scale = options.guiScale().get();
        if (scale > 0) window.setGuiScale(scale);
        if (gui.screen() != null) gui.screen().resize(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public boolean isRunning() { return running; }
    public void stop() { running = false; }

    public boolean isPaused() {
        Screen screen = gui.screen();
        return server != null && screen != null && screen.isPauseScreen();
    }

    public boolean hasShiftDown() {
        // SDL scancodes: 225 left shift, 229 right shift
        return InputConstants.isKeyDown(225) || InputConstants.isKeyDown(229);
    }

    /** Runs a task on the client at the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void tell(Runnable task) { tasks.add(task); }

    /** Joins the in-process server as the given player: sets level, player, connection, game mode. */
    public void joinLocalServer(MinecraftServer server, ServerPlayer serverPlayer) {
        this.server = server;
        this.level = new ClientLevel(this, serverPlayer.serverLevel());
        this.connection = new ClientPacketListener(this, server, serverPlayer);
        this.player = new LocalPlayer(this, level, serverPlayer);
        this.gameMode = new MultiPlayerGameMode(this, serverPlayer);
        mouseHandler.grabMouse();
    }

    /** Leaves the world: no level, player or connection remain. */
    public void disconnect() {
        if (connection != null)
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        gui.setScreen(null);
        player = null;
        level = null;
        connection = null;
        gameMode = null;
        hitResult = null;
        crosshairPickEntity = null;
        server = null;
    }

    /** One client tick: queued tasks, the screen or the key mappings, picking, the camera. */
    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        runAllTasks();
        if (player != null) player.tick();
        Screen screen = gui.screen();
        if (screen != null) screen.tick();
        else if (player != null) {
            handleKeybinds();
            continueAttack(false);
        }
        if (player != null) {
            pick(1.0F);
            // Set each tick; Minecraft sets the camera up every rendered frame.
            gameRenderer.mainCamera().follow(player);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** Finds the block the player looks at, within reach (a miss if none). */
    private void pick(float partialTick) {
        if (player == null || level == null) return;
        Vec3 eye = player.getEyePosition(partialTick);
        // Fixed 4.5 reach; Minecraft uses the player's block interaction range.
        Vec3 to = eye.add(player.getViewVector(partialTick).scale(4.5));
        hitResult = level.clip(new ClipContext(eye, to, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // Never picks entities; Minecraft also finds one under the crosshair.
        crosshairPickEntity = null;
    }

    /**
     * Empty; Minecraft keeps breaking the targeted block while attack is held.
     */
    private void continueAttack(boolean leftPressed) {}

    /**
     * Empty; Minecraft consumes the key mappings' clicks here.
     */
    private void handleKeybinds() {}

    /** The entity the view follows (the player when none is set). */
    public void setCameraEntity(Entity entity) { this.cameraEntity = entity; }
    public Entity getCameraEntity() { return cameraEntity != null ? cameraEntity : player; }
}
