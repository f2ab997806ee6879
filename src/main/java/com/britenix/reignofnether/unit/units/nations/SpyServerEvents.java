/*
 * Burns a building down gradually after it is set alight. ignite adds an entry to a shared static
 * list and plays launch sounds. The server tick handler then advances each entry, spraying flame
 * and smoke every 3 ticks. Every 20 ticks it destroys a batch of the building's blocks, with a
 * sound and a lava burst. An entry is dropped once its 8 pulses are spent or its building is no
 * longer registered, so a full burn lasts about 160 ticks.
 */
package com.britenix.reignofnether.unit.units.nations;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class SpyServerEvents {

    private static final int PULSES = 8;
    private static final int PULSE_TICKS = 20;

    private static class Fire {
        final Building building;
        final int blocksPerPulse;
        /**
         * Counts down once per pulse, and the tick handler drops the entry once it reaches zero.
         */
        int pulsesLeft = PULSES;
        /**
         * Ticks since ignition, which drive both the 3-tick ambient effects and the PULSE_TICKS
         * pulse.
         */
        int ticks = 0;

        Fire(Building building, int blocksPerPulse) {
            this.building = building;
            this.blocksPerPulse = blocksPerPulse;
        }
    }

    // one entry per building currently burning down, ticked server-side
    private static final List<Fire> fires = new ArrayList<>();

    // instant feedback, then the building burns away over several pulses
    public static void ignite(Building building, String arsonist) {
        // Targets about 12% of the building's blocks, but at least 8. For example, 500 blocks
        // gives 60, spread as ceil(60/8) = 8 per pulse, so 64 blocks in total. A 30-block building
        // rounds to 4, is raised to 8, and loses 1 per pulse.
        int total = Math.max(8, Math.round(building.getBlocksTotal() * 0.12f));
        fires.add(new Fire(building, (int) Math.ceil(total / (float) PULSES)));
        if (building.getLevel() instanceof ServerLevel serverLevel) {
            serverLevel.playSound(null, building.centrePos, SoundEvents.FIRECHARGE_USE,
                    SoundSource.NEUTRAL, 2.0f, 0.8f);
            serverLevel.playSound(null, building.centrePos, SoundEvents.BLAZE_SHOOT,
                    SoundSource.NEUTRAL, 1.5f, 0.6f);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent evt) {
        if (evt.phase != TickEvent.Phase.END || fires.isEmpty())
            return;

        // Pruning happens before ticking, so an entry whose last pulse has fired is removed on the
        // following tick. A building that has left the registry stops burning instead of losing
        // more blocks.
        fires.removeIf(fire -> fire.pulsesLeft <= 0
                || !BuildingServerEvents.getBuildings().contains(fire.building));

        for (Fire fire : fires) {
            if (!(fire.building.getLevel() instanceof ServerLevel serverLevel))
                continue;
            fire.ticks++;

            // ambient flame + smoke every few ticks
            Building b = fire.building;
            double x0 = b.minCorner.getX();
            double z0 = b.minCorner.getZ();
            // Corners are inclusive, hence the +1: a building spanning x 10 to 14 is 5 wide and
            // centred at 12.5.
            double w = b.maxCorner.getX() - x0 + 1;
            double d = b.maxCorner.getZ() - z0 + 1;
            double h = b.maxCorner.getY() - b.minCorner.getY() + 1;
            if (fire.ticks % 3 == 0) {
                double cx = x0 + w / 2;
                double cz = z0 + d / 2;
                // Flames sit at 40% of the height and smoke a further 40% higher, each spread in
                // proportion to the building's size.
                double cy = b.minCorner.getY() + h * 0.4;
                particles(serverLevel, ParticleTypes.FLAME, cx, cy, cz, 12, w / 3, h / 3, d / 3, 0.02);
                particles(serverLevel, ParticleTypes.LARGE_SMOKE, cx, cy + h * 0.4, cz, 4, w / 4, h / 4, d / 4, 0.03);
            }

            // periodic pulse: knock out blocks and flash a heavier burst
            if (fire.ticks % PULSE_TICKS == 0) {
                // With 20-tick pulses, the first pulse lands on tick 20 and the eighth on tick
                // 160.
                fire.pulsesLeft--;
                b.destroyRandomBlocks(fire.blocksPerPulse);
                serverLevel.playSound(null, b.centrePos, SoundEvents.FIRE_AMBIENT,
                        SoundSource.NEUTRAL, 2.0f, 1.0f);
                particles(serverLevel, ParticleTypes.LAVA, x0 + w / 2, b.minCorner.getY() + h / 2,
                        z0 + d / 2, 6, w / 3, h / 3, d / 3, 0);
            }
        }
    }

    // sent to every player in the level
    private static void particles(ServerLevel serverLevel, ParticleOptions particle,
                                  double x, double y, double z,
                                  int count, double spreadX, double spreadY, double spreadZ, double speed) {
        // Walks the level's player list, so nothing is sent while the level has no players.
        for (ServerPlayer player : serverLevel.players()) {
            serverLevel.sendParticles(player, particle, true, true,
                    x, y, z, count, spreadX, spreadY, spreadZ, speed);
        }
    }
}
