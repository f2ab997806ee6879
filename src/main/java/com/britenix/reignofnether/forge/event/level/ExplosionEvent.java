/*
 * Pairs a level with an explosion happening in it. Detonate adds no data, and since neither type
 * overrides isCancelable, setCanceled(true) throws on both.
 */
package com.britenix.reignofnether.forge.event.level;

import com.britenix.reignofnether.forge.eventbus.api.Event;

import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

/** Explosions in a level; Detonate is posted once an explosion has gone off. */
public class ExplosionEvent extends Event {
    private final Level level;
    private final Explosion explosion;

    public ExplosionEvent(Level level, Explosion explosion) {
        this.level = level;
        this.explosion = explosion;
    }

    public Level getLevel() {
        return level;
    }

    public Explosion getExplosion() {
        return explosion;
    }

    public static class Detonate extends ExplosionEvent {
        public Detonate(Level level, Explosion explosion) {
            super(level, explosion);
        }
    }
}
