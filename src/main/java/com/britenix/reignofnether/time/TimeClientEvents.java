package com.britenix.reignofnether.time;

import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;

import net.minecraft.client.Minecraft;

/**
 * Client side: the day time the server keeps, and the time the client shows, which is midnight
 * while the player stands within a night source's range.
 */
public class TimeClientEvents {

    /**
     * The tick within a 24000-tick day at which the clock shows midnight.
     */
    private static final long MIDNIGHT = 18000;

    public static long serverTime = 0;
    public static long targetClientTime = 0;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent evt) {
        Minecraft mc = Minecraft.getInstance();
        // Runs only at tick end while both a world and a player exist; otherwise the last values
        // stay.
        if (evt.phase != TickEvent.Phase.END || mc.level == null || mc.player == null)
            return;
        serverTime = mc.level.getOverworldClockTime();
        // Keeps the current day and snaps to its midnight. For example, server time 30000 gives
        // 24000 + 18000 = 42000.
        if (NightUtils.isInRangeOfNightSource(mc.player.position(), true))
            targetClientTime = serverTime - serverTime % 24000 + MIDNIGHT;
        else
            targetClientTime = serverTime;
    }
}
