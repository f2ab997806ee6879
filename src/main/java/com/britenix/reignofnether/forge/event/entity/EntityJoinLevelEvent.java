package com.britenix.reignofnether.forge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Cancelable: a cancelled join keeps the entity out of the level. */
public class EntityJoinLevelEvent extends EntityEvent {
    private final Level level;

    /**
     * getLevel returns this level, the one being joined. The entity's own level is not consulted.
     */
    public EntityJoinLevelEvent(Entity entity, Level level, boolean loadedFromDisk) {
        super(entity);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
