package com.britenix.reignofnether.ability;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.interfaces.Unit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A unit's or building's special action, used through its UnitAction, with a cooldown in ticks. */
public abstract class Ability {
    /**
     * Identifies the ability within its unit; the cooldown packet finds the ability by this
     * action.
     */
    public final UnitAction action;
    public int cooldownMax;
    /**
     * Cooldown in ticks; 0 or less means ready.
     */
    protected float cooldown = 0;
    public final boolean canTargetEntities;
    // a targeted ability drops the armed cursor action after one use; others stay armed for more clicks
    public final boolean oneClickOneUse;
    // the unit uses it by itself when it sees fit (e.g. Astral Dash)
    public boolean autocast = false;

    public Ability(UnitAction action, Level level, int cooldownMax, float range, float radius,
                   boolean canTargetEntities) {
        this(action, level, cooldownMax, range, radius, canTargetEntities, false);
    }

    public Ability(UnitAction action, Level level, int cooldownMax, float range, float radius,
                   boolean canTargetEntities, boolean oneClickOneUse) {
        this.action = action;
        this.cooldownMax = cooldownMax;
        this.canTargetEntities = canTargetEntities;
        this.oneClickOneUse = oneClickOneUse;
    }

    public boolean isOffCooldown() {
        return cooldown <= 0;
    }

    public float getCooldown() {
        return cooldown;
    }

    public void setCooldown(float cooldown) {
        // Clamped at 0, so a negative value, such as one read from a packet, reads as ready rather
        // than as extra time.
        this.cooldown = Math.max(0, cooldown);
    }

    public void setToMaxCooldown() {
        cooldown = cooldownMax;
    }

    /** Runs every tick on both sides (Unit.tick, building ticks). */
    public void tickCooldown() {
        // Stops at 0 and never goes negative.
        if (cooldown > 0)
            cooldown--;
    }

    /** Most abilities replace the unit's current orders. */
    public boolean shouldResetBehaviours() {
        return true;
    }

    public abstract AbilityButton getButton(Keybinding hotkey);

    /**
     * No-ops by default; each subclass overrides only the target kinds it accepts.
     */
    public void use(Level level, Unit unitUsing, BlockPos targetBp) {}

    public void use(Level level, Unit unitUsing, LivingEntity targetEntity) {}

    public void use(Level level, Building buildingUsing, LivingEntity targetEntity) {}
}
