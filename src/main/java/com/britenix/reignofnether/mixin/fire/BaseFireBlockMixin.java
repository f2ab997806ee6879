package com.britenix.reignofnether.mixin.fire;

import com.britenix.reignofnether.research.ResearchServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.InsideBlockEffectType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.SoulFireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BaseFireBlock.class)
public abstract class BaseFireBlockMixin {

    // Replaces BaseFireBlock#entityInside: damage is applied at a fixed interval, and units whose owner has the
    // Fire Resistance research take no damage from normal (non-soul) fire.
    @Unique
    private static final int DAMAGE_DELAY = 20;     // ticks between damage applications

    @Unique
    private static final int DAMAGE = 3;            // damage per application (researched units are only hurt by soul fire)

    @Unique
    private static boolean ron$researchImmune(BlockState state, Level level, Entity entity) {
        // Client-side calls return false before the research lookup, so the lookup only runs on
        // the server. Soul fire is never covered by the research.
        return !level.isClientSide()
            && !(state.getBlock() instanceof SoulFireBlock)
            && entity instanceof Unit unit
            && ResearchServerEvents.playerHasResearch(unit.getOwnerName(), "Fire Resistance");
    }

    @Inject(at = @At("HEAD"), method = "entityInside", cancellable = true)
    private void ron$entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise, CallbackInfo ci) {
        // The vanilla body never runs, so anything it did that should still happen, such as
        // clearing freeze, must be repeated here.
        ci.cancel();
        effectApplier.apply(InsideBlockEffectType.CLEAR_FREEZE);
        // Fire-immune entities get neither burn time nor damage.
        if (!entity.fireImmune()) {
            // keep a fixed short burn duration rather than accumulating
            if (entity.getRemainingFireTicks() < 139)
                entity.setRemainingFireTicks(159);

            // With DAMAGE_DELAY 20, this deals 3 damage on every 20th tick of the entity's life,
            // once per second at 20 ticks per second.
            if (entity.tickCount % DAMAGE_DELAY == 0 && !ron$researchImmune(state, level, entity))
                entity.hurt(level.damageSources().inFire(), (float) DAMAGE);
        }
    }
}
