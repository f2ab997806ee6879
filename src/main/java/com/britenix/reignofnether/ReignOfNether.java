/*
 * Wires the mod into Fabric on both sides. onInitialize registers the packets, entities, blocks
 * and server listeners on the shared event bus, and times every server tick with SpikeProfiler.
 * onInitializeClient connects SimpleChannel to Fabric's client networking, turns Fabric client
 * ticks and disconnects into bus events posted through FabricEvents, and then subscribes the
 * client-only listeners. It also adds unit renderers, the hang watchdog, the self-tests, Iris
 * support and the keybindings. Fabric runs main entrypoints before client ones, so on a client the
 * common setup is already done when the client setup starts.
 */
package com.britenix.reignofnether;

import com.britenix.reignofnether.api.ReignOfNetherAPI;
import com.britenix.reignofnether.astral.AstralClientEvents;
import com.britenix.reignofnether.astral.AstralServerEvents;
import com.britenix.reignofnether.bot.BotCommand;
import com.britenix.reignofnether.bot.BotServerEvents;
import com.britenix.reignofnether.building.BlockChangeTracker;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.buildings.nations.HeroAltarRenderer;
import com.britenix.reignofnether.building.walls.WallCannonRenderer;
import com.britenix.reignofnether.building.walls.WallClient;
import com.britenix.reignofnether.compat.Mods;
import com.britenix.reignofnether.compat.iris.IrisCompat;
import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.datapack.DatapackIntegration;
import com.britenix.reignofnether.fogofwar.FogOfWarClientEvents;
import com.britenix.reignofnether.fogofwar.FogOfWarServerEvents;
import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.client.event.ClientPlayerNetworkEvent;
import com.britenix.reignofnether.forge.common.MinecraftForge;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.network.simple.SimpleChannel;
import com.britenix.reignofnether.hud.GuiSelfTest;
import com.britenix.reignofnether.hud.HudClientEvents;
import com.britenix.reignofnether.hud.MapsSelfTest;
import com.britenix.reignofnether.hud.PlaySelfTest;
import com.britenix.reignofnether.hud.ProfileSelfTest;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.minimap.MinimapClientEvents;
import com.britenix.reignofnether.nation.DiplomacyServerEvents;
import com.britenix.reignofnether.nation.NationClientEvents;
import com.britenix.reignofnether.nation.NationServerEvents;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.registrars.BlockRegistrar;
import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.registrars.PacketHandler;
import com.britenix.reignofnether.research.ResearchServerEvents;
import com.britenix.reignofnether.resources.TreeReplanting;
import com.britenix.reignofnether.ruler.RulerAbilities;
import com.britenix.reignofnether.ruler.RulerClient;
import com.britenix.reignofnether.ruler.RulerCombat;
import com.britenix.reignofnether.ruler.RulerCombatClient;
import com.britenix.reignofnether.ruler.RulerServer;
import com.britenix.reignofnether.ruler.RulerView;
import com.britenix.reignofnether.selftest.GuideSelfTest;
import com.britenix.reignofnether.selftest.MultiplayerSelfTest;
import com.britenix.reignofnether.selftest.SelfTest;
import com.britenix.reignofnether.selftest.SelfTestRuler;
import com.britenix.reignofnether.selftest.TerritorySelfTest;
import com.britenix.reignofnether.selftest.TradeSelfTest;
import com.britenix.reignofnether.selftest.WorkerSelfTest;
import com.britenix.reignofnether.time.TimeClientEvents;
import com.britenix.reignofnether.treasury.TreasuryClient;
import com.britenix.reignofnether.treasury.TreasuryServerEvents;
import com.britenix.reignofnether.unit.TerrainEdits;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.modelling.renderers.UnitRenderers;
import com.britenix.reignofnether.unit.pathfinding.PathfindingServerEvents;
import com.britenix.reignofnether.unit.units.heroes.HeroClientEvents;
import com.britenix.reignofnether.unit.units.nations.FlagshipClientEvents;
import com.britenix.reignofnether.unit.units.nations.SpyServerEvents;
import com.britenix.reignofnether.unitcontrol.UnitControlClientEvents;
import com.britenix.reignofnether.unitcontrol.UnitControlServerEvents;
import com.britenix.reignofnether.util.HangWatchdog;
import com.britenix.reignofnether.util.MyRenderer;
import com.britenix.reignofnether.util.SpikeProfiler;
import com.britenix.reignofnether.workforce.WorkforceClientEvents;
import com.britenix.reignofnether.workforce.WorkforceServerEvents;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's start: the Fabric main and client entrypoint. */
public class ReignOfNether implements ModInitializer, ClientModInitializer {
    /**
     * One shared logger under the "reignofnether" name; it is public and static so any class can
     * log through it.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("reignofnether");

    /** Listener classes whose static {@code @SubscribeEvent} methods hear the bus on both sides. */
    private static final Class<?>[] SERVER_LISTENERS = {
        ReignOfNetherAPI.class,
        AstralServerEvents.class,
        TreasuryServerEvents.class,
        WorkforceServerEvents.class,
        BlockChangeTracker.class,
        BotCommand.class,
        BotServerEvents.class,
        BuildingServerEvents.class,
        FogOfWarServerEvents.class,
        DatapackIntegration.class,
        DiplomacyServerEvents.class,
        NationServerEvents.class,
        PathfindingServerEvents.class,
        PlayerServerEvents.class,
        ResearchServerEvents.class,
        TreeReplanting.class,
        UnitServerEvents.class,
        TerrainEdits.class,
        SpyServerEvents.class,
        UnitControlServerEvents.class,
        RulerServer.class,
        RulerAbilities.class,
        RulerCombat.class,
    };

    /** Listener classes that exist only on the client. */
    private static final Class<?>[] CLIENT_LISTENERS = {
        AstralClientEvents.class,
        HeroAltarRenderer.class,
        TreasuryClient.class,
        WallCannonRenderer.class,
        WallClient.class,
        WorkforceClientEvents.class,
        BuildingClientEvents.class,
        CursorClientEvents.class,
        FogOfWarClientEvents.class,
        HudClientEvents.class,
        MinimapClientEvents.class,
        MyRenderer.class,
        OrthoviewClientEvents.class,
        ProfileSelfTest.class,
        GuiSelfTest.class,
        PlaySelfTest.class,
        MapsSelfTest.class,
        NationClientEvents.class,
        TimeClientEvents.class,
        UnitClientEvents.class,
        HeroClientEvents.class,
        FlagshipClientEvents.class,
        UnitControlClientEvents.class,
        RulerClient.class,
        RulerView.class,
        RulerCombatClient.class,
    };

    /**
     * Fabric's main entrypoint, which runs on a dedicated server and on a client alike, so
     * everything registered here exists on both sides.
     */
    @Override
    public void onInitialize() {
        // Runs first, ahead of the packet, registry and listener setup that follows.
        FabricEvents.init();
        PacketHandler.init();
        EntityRegistrar.register();
        BlockRegistrar.register();
        // Each listener is registered as a Class object, so only its static handler methods are
        // bound. Registration follows the array order.
        for (Class<?> listener : SERVER_LISTENERS)
            MinecraftForge.EVENT_BUS.register(listener);
        // START_SERVER_TICK fires before the server's tick work and END_SERVER_TICK after it, so
        // the profiler measures the time between them. These events fire wherever a server runs,
        // including the integrated one in singleplayer.
        ServerTickEvents.START_SERVER_TICK.register(server -> SpikeProfiler.tickStart());
        ServerTickEvents.END_SERVER_TICK.register(server -> SpikeProfiler.tickEnd());
        LOGGER.info("Reign of Nether loaded");
    }

    /**
     * Fabric's client entrypoint. It runs only on the physical client, after onInitialize.
     */
    @Override
    public void onInitializeClient() {
        // Outgoing path: SimpleChannel passes each message as an id plus data, which is wrapped in
        // a ToServer payload and sent through Fabric. The channel argument is not used.
        SimpleChannel.setClientSender((channel, id, data) -> ClientPlayNetworking.send(new SimpleChannel.ToServer(id, data)));
        // Incoming path: each ToClient payload is split back into id and data. The client's
        // execute is passed as the executor, so queued packet work runs on the client thread. The
        // player's registryAccess is passed as well, for decoding.
        ClientPlayNetworking.registerGlobalReceiver(SimpleChannel.ToClient.TYPE, (payload, context) ->
            SimpleChannel.receiveOnClient(payload.id(), payload.data(), context.client()::execute, context.player().registryAccess()));
        // Fabric's start and end client ticks are posted again as ClientTickEvent with the
        // matching Phase, so bus listeners written against TickEvent see both phases.
        ClientTickEvents.START_CLIENT_TICK.register(client ->
            FabricEvents.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START)));
        ClientTickEvents.END_CLIENT_TICK.register(client ->
            FabricEvents.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END)));
        // A disconnect is posted as a LoggingOut event carrying the client's player, so bus
        // listeners hear when the client leaves a server.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
            FabricEvents.post(new ClientPlayerNetworkEvent.LoggingOut(client.player)));
        // Added on top of SERVER_LISTENERS, which onInitialize has already registered on this same
        // bus.
        for (Class<?> listener : CLIENT_LISTENERS)
            MinecraftForge.EVENT_BUS.register(listener);
        UnitRenderers.register();
        // diagnostics: the hang watchdog is fed by the client tick, the spike profiler times each client tick as a frame
        HangWatchdog.start();
        // Fabric calls listeners in the order they were registered. The frame therefore starts
        // after the START ClientTickEvent handlers have run and ends after the END ones, so
        // START-phase bus work falls outside the measured frame.
        ClientTickEvents.START_CLIENT_TICK.register(client -> SpikeProfiler.frameStart());
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Each tick the watchdog is told whether the game is paused and whether a world is
            // loaded.
            HangWatchdog.clientTicked(client.isPaused(), client.level != null);
            SpikeProfiler.frameEnd();
        });
        // each self-test registers its ticks only when -Dreignofnether.selftest names it
        SelfTest.register();
        MultiplayerSelfTest.register();
        GuideSelfTest.register();
        TradeSelfTest.register();
        SelfTestRuler.register();
        WorkerSelfTest.register();
        TerritorySelfTest.register();
        // IrisCompat is registered only when the Mods.IRIS flag is set.
        if (Mods.IRIS)
            IrisCompat.register();
        // Appends each mod keybinding to the game's own key mapping list, next to the vanilla
        // ones.
        for (Keybinding keybinding : Keybindings.getAll())
            Minecraft.getInstance().options.keyMappings.add(keybinding.keyMapping);
    }
}
