/*
 * Replaces the single cooldown with a pool of charges. consumeCharge spends one, and tickCooldown
 * refills one every RECHARGE_TICKS until the pool is full. isOffCooldown and getCooldown answer
 * from the charges, so code that only knows Ability sees it as ready whenever a charge is left.
 * setToMaxCooldown is redirected to spend a charge. Only the server spends charges in use, and
 * sync copies its counts onto a client.
 */
package com.britenix.reignofnether.ability.abilities;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.astral.AstralServerEvents;
import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * An ascended unit's dash: charges that refill one at a time. Ordered at a block through the
 * cursor, or used by the unit itself (autocast) to dodge and strike.
 */
public class AstralDash extends Ability {
    public static final int MAX_CHARGES = 2;
    /**
     * 12 seconds at 20 ticks per second, which is 240 ticks. It is also passed as cooldownMax.
     */
    public static final int RECHARGE_TICKS = 12 * 20;

    private final LivingEntity entity;
    private int charges = MAX_CHARGES;
    // ticks until the next charge comes back; 0 while full
    private float rechargeTicks = 0;

    public AstralDash(LivingEntity entity) {
        super(UnitAction.ASTRAL_DASH, entity.level(), RECHARGE_TICKS, 14, 0, true, true);
        this.entity = entity;
        this.autocast = true;
    }

    public int getCharges() {
        return charges;
    }

    public float getRechargeTicks() {
        return rechargeTicks;
    }

    /**
     * The timer starts only when leaving a full pool, so a second use while recharging does not
     * restart it. Example: at 2 charges a use leaves 1 with the timer at 240. Another use 50 ticks
     * later leaves 0 with the timer still at 190.
     */
    public void consumeCharge() {
        if (charges <= 0)
            return;
        if (charges == MAX_CHARGES)
            rechargeTicks = RECHARGE_TICKS;
        charges--;
    }

    /** The server's count, sent to clients. */
    public void sync(int charges, float rechargeTicks) {
        this.charges = charges;
        this.rechargeTicks = rechargeTicks;
    }

    @Override
    public boolean isOffCooldown() {
        return charges > 0;
    }

    // the button greys out while no charge is left
    @Override
    public float getCooldown() {
        // While a charge remains this reports 0, so the button stays ready. At 0 charges it
        // reports the ticks until the next charge.
        return charges > 0 ? 0 : rechargeTicks;
    }

    @Override
    public void setToMaxCooldown() {
        consumeCharge();
    }

    @Override
    public void tickCooldown() {
        // When full, the timer stays at 0 and nothing counts down.
        if (charges >= MAX_CHARGES)
            return;
        // From empty: after 240 ticks charges become 1 and the timer resets to 240; after 240 more
        // they become 2 and the timer goes to 0. A full refill therefore takes 480 ticks.
        if (--rechargeTicks <= 0) {
            charges++;
            rechargeTicks = charges < MAX_CHARGES ? RECHARGE_TICKS : 0;
        }
    }

    // a dash is a move: the unit keeps its target
    @Override
    public boolean shouldResetBehaviours() {
        return false;
    }

    @Override
    public AbilityButton getButton(Keybinding hotkey) {
        return new AbilityButton(
                "Astral Dash",
                Identifier.fromNamespaceAndPath("minecraft", "textures/item/ender_pearl.png"),
                hotkey,
                () -> CursorClientEvents.getLeftClickAction() == UnitAction.ASTRAL_DASH,
                () -> false,
                () -> true,
                () -> CursorClientEvents.setLeftClickAction(UnitAction.ASTRAL_DASH),
                null,
                List.of(
                        FormattedCharSequence.forward(I18n.get("abilities.reignofnether.astral_dash"), Style.EMPTY.withBold(true)),
                        FormattedCharSequence.forward(I18n.get("abilities.reignofnether.astral_dash.tooltip1",
                                MAX_CHARGES, RECHARGE_TICKS / 20), Style.EMPTY)
                ),
                this
        );
    }

    @Override
    public void use(Level level, Unit unitUsing, LivingEntity targetEntity) {
        // An entity target becomes the block under its feet, so the dash goes to where the target
        // stands.
        use(level, unitUsing, targetEntity.blockPosition().below());
    }

    @Override
    public void use(Level level, Unit unitUsing, BlockPos targetBp) {
        // A null target, an empty pool or a client-side call stops here without spending anything.
        if (targetBp == null || charges <= 0 || level.isClientSide())
            return;
        consumeCharge();
        // dashTo sends the new charge count to the clients
        AstralServerEvents.dashTo(entity, targetBp, true);
    }
}
