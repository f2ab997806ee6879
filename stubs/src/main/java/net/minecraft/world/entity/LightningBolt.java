// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity;

import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** Lives a few ticks; unless visual only, hurts and ignites the entities around it once. */
public class LightningBolt extends Entity {
    private int life = 2;
    private int flashes;
    private boolean visualOnly;
    private boolean struck;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        this.flashes = random.nextInt(3) + 1;
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }
    public boolean isVisualOnly() { return visualOnly; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    @Override
    public void tick() {
        super.tick();
        // Strikes only once and spawns no fire or sound; vanilla's bolt calls thunderHit on nearby
        // entities on every tick its life is non-negative.
        if (!struck && !visualOnly && level() instanceof ServerLevel sl) {
            struck = true;
            List<Entity> hit = sl.getEntities(this, new AABB(getX() - 3.0, getY() - 3.0, getZ() - 3.0, getX() + 3.0, getY() + 9.0, getZ() + 3.0),
                    Entity::isAlive);
            for (Entity e : hit) {
                e.igniteForSeconds(8.0F);
                e.hurtServer(sl, damageSources().lightningBolt(), 5.0F);
            }
        }
        if (--life < 0) {
            if (flashes == 0) discard();
            else if (life < -random.nextInt(10)) {
                --flashes;
                life = 1;
            }
        }
    }
}
