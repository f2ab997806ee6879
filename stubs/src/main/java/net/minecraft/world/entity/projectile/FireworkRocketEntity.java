// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Rises for its flight time, then goes off (a visual only) and is removed. */
public class FireworkRocketEntity extends Projectile {
    private final ItemStack item;
    private int life;
    private final int lifetime;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
        this.item = ItemStack.EMPTY;
        this.lifetime = 20 + random.nextInt(12);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityTypes.FIREWORK_ROCKET, level);
        this.item = item.copy();
        // Ignores the item's flight duration and expires without exploding, unlike Minecraft.
        this.lifetime = 20 + random.nextInt(12);
        setPos(x, y, z);
        setDeltaMovement(random.nextGaussian() * 0.001, 0.05, random.nextGaussian() * 0.001);
    }

    public ItemStack getItem() { return item; }

    @Override
    public void tick() {
        super.tick();
        Vec3 d = getDeltaMovement().multiply(1.15, 1.0, 1.15).add(0.0, 0.04, 0.0);
        setDeltaMovement(d);
        setPos(getX() + d.x, getY() + d.y, getZ() + d.z);
        if (++life > lifetime && !level().isClientSide()) discard();
    }
}
