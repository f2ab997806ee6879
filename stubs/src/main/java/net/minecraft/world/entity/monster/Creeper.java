// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** Swells while its target is within 3 blocks; explodes (power 3) when fully swollen. */
public class Creeper extends Monster {
    private static final int MAX_SWELL = 30;
    private int oldSwell;
    private int swell;

    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    public float getSwelling(float partialTicks) { return Mth.lerp(partialTicks, (float) oldSwell, (float) swell) / (MAX_SWELL - 2); }

    @Override
    public void tick() {
        oldSwell = swell;
        LivingEntity t = getTarget();
        if (isAlive() && t != null && distanceToSqr(t) < 9.0) ++swell;
        else if (swell > 0) --swell;
        if (swell >= MAX_SWELL && !level().isClientSide()) {
            discard();
            // Always power 3 here; Minecraft doubles it for a charged creeper.
            level().explode(this, getX(), getY(), getZ(), 3.0F, Level.ExplosionInteraction.MOB);
            return;
        }
        super.tick();
    }
}
