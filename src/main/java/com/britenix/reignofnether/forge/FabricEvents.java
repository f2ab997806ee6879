/*
 * Bridges Fabric's server-side callbacks onto the shared MinecraftForge.EVENT_BUS by wrapping each
 * callback's arguments in the matching event object and posting it through post. init registers
 * the listeners and should run once, because each call adds another set and every event would then
 * be posted twice. Where a callback can veto an action (entity load, death, chat, block break,
 * attack, block use), a true result from post counts as cancellation and becomes false or FAIL;
 * other callbacks discard the result.
 */
package com.britenix.reignofnether.forge;

import com.britenix.reignofnether.compat.PersistentData;
import com.britenix.reignofnether.forge.common.MinecraftForge;
import com.britenix.reignofnether.forge.event.RegisterCommandsEvent;
import com.britenix.reignofnether.forge.event.ServerChatEvent;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.event.entity.EntityJoinLevelEvent;
import com.britenix.reignofnether.forge.event.entity.EntityLeaveLevelEvent;
import com.britenix.reignofnether.forge.event.entity.living.LivingDeathEvent;
import com.britenix.reignofnether.forge.event.entity.player.AttackEntityEvent;
import com.britenix.reignofnether.forge.event.entity.player.PlayerEvent;
import com.britenix.reignofnether.forge.event.entity.player.PlayerInteractEvent;
import com.britenix.reignofnether.forge.event.level.BlockEvent;
import com.britenix.reignofnether.forge.event.level.ChunkEvent;
import com.britenix.reignofnether.forge.event.server.ServerStartedEvent;
import com.britenix.reignofnether.forge.event.server.ServerStartingEvent;
import com.britenix.reignofnether.forge.event.server.ServerStoppedEvent;
import com.britenix.reignofnether.forge.event.server.ServerStoppingEvent;
import com.britenix.reignofnether.forge.eventbus.api.Event;
import com.britenix.reignofnether.forge.network.simple.SimpleChannel;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

@SuppressWarnings("UnstableApiUsage")
public final class FabricEvents {
    private FabricEvents() {}

    /**
     * Callers that use the returned boolean treat true as cancelled; for example, an attack on the
     * server with a cancelled AttackEntityEvent returns FAIL, and otherwise the callback returns
     * PASS.
     */
    @SuppressWarnings("rawtypes")
    public static boolean post(Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }

    public static void init() {
        /* Server lifecycle */

        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            // The server is handed to SimpleChannel before ServerStartingEvent is posted and
            // cleared only after ServerStoppedEvent, so listeners of all four lifecycle events run
            // while it is set.
            SimpleChannel.setServer(server);
            post(new ServerStartingEvent(server));
        });
        ServerLifecycleEvents.SERVER_STARTED.register(server ->
            post(new ServerStartedEvent(server))
        );
        ServerLifecycleEvents.SERVER_STOPPING.register(server ->
            post(new ServerStoppingEvent(server))
        );
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            post(new ServerStoppedEvent(server));
            SimpleChannel.setServer(null);
        });

        /* Commands */

        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) ->
            post(new RegisterCommandsEvent(dispatcher, selection, context))
        );

        /* Data reloads (start and /reload) */

        com.britenix.reignofnether.forge.event.AddReloadListenerEvent.hook();

        /* ServerTickEvent phases */

        ServerTickEvents.START_SERVER_TICK.register(server ->
            post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server))
        );
        ServerTickEvents.END_SERVER_TICK.register(server ->
            post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server))
        );

        /* LevelTickEvent phases */

        ServerTickEvents.START_LEVEL_TICK.register(level ->
            post(new TickEvent.LevelTickEvent(TickEvent.LogicalSide.SERVER, TickEvent.Phase.START, level))
        );
        // Level ticks are tagged LogicalSide.SERVER because only Fabric's server tick callbacks
        // feed them.
        ServerTickEvents.END_LEVEL_TICK.register(level ->
            post(new TickEvent.LevelTickEvent(TickEvent.LogicalSide.SERVER, TickEvent.Phase.END, level))
        );

        /* Entity join/leave */

        ServerEntityEvents.ALLOW_LOAD.register((entity, level, reason, loadedFromDisk) ->
            !post(new EntityJoinLevelEvent(entity, level, loadedFromDisk))
        );
        // Unload posts without a veto, while the join event above, posted from ALLOW_LOAD, makes
        // that callback return false when cancelled; Fabric's load reason is not passed on.
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) ->
            post(new EntityLeaveLevelEvent(entity, level))
        );

        /* LivingDeathEvent */

        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) ->
            !post(new LivingDeathEvent(entity, source))
        );

        /* PlayerLoggedOutEvent */

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
            post(new PlayerEvent.PlayerLoggedOutEvent(handler.getPlayer()))
        );

        /* PlayerEvent */

        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            // Runs whatever the alive flag is, and posts no event.
            PersistentData.copyPersisted(oldPlayer, newPlayer);
        });
        // The new player object and Fabric's alive flag go to the respawn event; Fabric runs
        // COPY_FROM first, so copied data is already on newPlayer.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) ->
            post(new PlayerEvent.PlayerRespawnEvent(newPlayer, alive))
        );
        // Fabric gives entity then player, and the tracking events take player then entity.
        EntityTrackingEvents.START_TRACKING.register((entity, player) ->
            post(new PlayerEvent.StartTracking(player, entity))
        );
        EntityTrackingEvents.STOP_TRACKING.register((entity, player) ->
            post(new PlayerEvent.StopTracking(player, entity))
        );

        /* AttackEntityEvent */

        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) ->
            level.isClientSide() || !post(new AttackEntityEvent(player, entity))
				? InteractionResult.PASS
				: InteractionResult.FAIL
        );

        /* PlayerInteractEvent */

        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // Only server-side levels post RightClickBlock.
            if (level.isClientSide())
                return InteractionResult.PASS;

            var evt = new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit.getDirection());

            // A cancelled event returns FAIL, and a non-PASS result ends Fabric's handling of the
            // click.
            if (post(evt))
                return InteractionResult.FAIL;

            // Unless block use is DENY, PASS leaves the click to normal handling; the item-only
            // path below runs only for DENY.
            if (evt.getUseBlock() != Event.Result.DENY)
                return InteractionResult.PASS;

            var stack = player.getItemInHand(hand);

            // With the block skipped, the item is used directly unless item use is also denied,
            // the hand is empty or the item is cooling down; for example, an empty hand with
            // useBlock DENY yields FAIL.
            if (evt.getUseItem() == Event.Result.DENY || stack.isEmpty() || player.getCooldowns().isOnCooldown(stack))
                return InteractionResult.FAIL;

            var used = stack.useOn(new UseOnContext(player, hand, hit));

            // A result that does not consume the action becomes FAIL instead of PASS, so the
            // denied block use is not carried out afterwards.
            return used.consumesAction() ? used : InteractionResult.FAIL;
        });

        /* ServerChatEvent */

        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) ->
            !post(new ServerChatEvent.Submitted(sender, message.signedContent(), message.decoratedContent()))
        );

        /* BlockEvent */

        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) ->
            !post(new BlockEvent.BreakEvent(level, pos, state, player))
        );

        /* ChunkEvent */

        ServerChunkEvents.CHUNK_LOAD.register((level, chunk, generated) ->
            post(new ChunkEvent.Load(chunk, level))
        );
        // Chunk load drops Fabric's generated flag, so listeners cannot tell new chunks from
        // loaded ones.
        ServerChunkEvents.CHUNK_UNLOAD.register((level, chunk) ->
            post(new ChunkEvent.Unload(chunk, level))
        );
    }
}
