// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity.animal.equine;

import java.util.UUID;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** A rideable animal with a tame flag and an owner; the first passenger steers it. */
public abstract class AbstractHorse extends Animal {
    private boolean tamed;
    private @Nullable UUID owner;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createBaseHorseAttributes() {
        return Mob.createMobAttributes().add(Attributes.JUMP_STRENGTH, 0.7).add(Attributes.MAX_HEALTH, 53.0)
                .add(Attributes.MOVEMENT_SPEED, 0.225).add(Attributes.STEP_HEIGHT, 1.0);
    }

    public static AttributeSupplier.Builder createAttributes() { return createBaseHorseAttributes(); }

    public boolean isTamed() { return tamed; }
    public void setTamed(boolean tamed) { this.tamed = tamed; }
    public @Nullable UUID getOwnerReference() { return owner; }
    public void setOwner(@Nullable LivingEntity owner) { this.owner = owner == null ? null : owner.getUUID(); }

    /**
     * Any living first passenger steers here. Minecraft's horse hands control only to a player,
     * and only while the horse is saddled.
     */
    @Override
    public @Nullable LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof LivingEntity le ? le : null;
    }

    @Override
    protected boolean canAddPassenger(net.minecraft.world.entity.Entity passenger) { return getPassengers().isEmpty(); }

    @Override
    public Vec3 getPassengerRidingPosition(net.minecraft.world.entity.Entity passenger) {
        return new Vec3(getX(), getY() + getBbHeight() * 0.75, getZ());
    }
}
