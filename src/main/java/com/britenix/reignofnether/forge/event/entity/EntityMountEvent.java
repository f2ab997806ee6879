/*
 * Carries a mount or a dismount. The rider is stored as the base event's entity, the entity being
 * mounted and the level are stored here, and one flag gives the direction. The event is
 * cancelable.
 */
package com.britenix.reignofnether.forge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Cancelable: a cancelled mount or dismount does not happen. */
public class EntityMountEvent extends EntityEvent {
    private final Entity mounted;
    private final Level level;
    private final boolean mounting;

    public EntityMountEvent(Entity mounting, Entity mounted, Level level, boolean isMounting) {
        super(mounting);
        this.mounted = mounted;
        this.level = level;
        this.mounting = isMounting;
    }

    public Entity getEntityMounting() {
        return getEntity();
    }

    public Entity getEntityBeingMounted() {
        return mounted;
    }

    public Level getLevel() {
        return level;
    }

    /**
     * The stored flag is true for mounting, so this negates it: an event built with isMounting
     * false makes isDismounting return true.
     */
    public boolean isDismounting() {
        return !mounting;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
