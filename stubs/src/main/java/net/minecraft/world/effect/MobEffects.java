// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** Effects LivingEntity applies: speed/slowness (movement), strength (attack damage), resistance
 *  (damage taken), regeneration (heal), wither (damage), levitation and slow falling (vertical). */
public final class MobEffects {
    private MobEffects() {}
    /**
     * Direct, unregistered holders; these effects carry no attribute modifiers or tick action.
     */
    public static final Holder<MobEffect> SPEED = of(MobEffectCategory.BENEFICIAL, 0x33EBFF, "speed");
    public static final Holder<MobEffect> SLOWNESS = of(MobEffectCategory.HARMFUL, 0x8BAFE0, "slowness");
    public static final Holder<MobEffect> STRENGTH = of(MobEffectCategory.BENEFICIAL, 0xFFC700, "strength");
    public static final Holder<MobEffect> RESISTANCE = of(MobEffectCategory.BENEFICIAL, 0x9146F0, "resistance");
    public static final Holder<MobEffect> REGENERATION = of(MobEffectCategory.BENEFICIAL, 0xCD5CAB, "regeneration");
    public static final Holder<MobEffect> WITHER = of(MobEffectCategory.HARMFUL, 0x736156, "wither");
    public static final Holder<MobEffect> LEVITATION = of(MobEffectCategory.HARMFUL, 0xCEFFFF, "levitation");
    public static final Holder<MobEffect> SLOW_FALLING = of(MobEffectCategory.BENEFICIAL, 0xF3CFB9, "slow_falling");

    private static Holder<MobEffect> of(MobEffectCategory category, int color, String name) {
        return Holder.direct(new MobEffect(category, color, name));
    }
}
