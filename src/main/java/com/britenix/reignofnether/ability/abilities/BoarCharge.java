/*
 * The war boar's targeted charge. Its button arms HERO_CHARGE on the cursor. A clicked entity is
 * turned into the block under it, and a clicked block is used as given. use puts the ability on a
 * 400-tick cooldown on whichever side runs it. The server then orders the charge and broadcasts
 * the cooldown to every client.
 */
package com.britenix.reignofnether.ability.abilities;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.ability.AbilityClientboundPacket;
import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.units.heroes.WarBoarUnit;

import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** The war boar's charge: a straight rush at the clicked spot, up to CHARGE_RANGE blocks, trampling what it hits. */
public class BoarCharge extends Ability {
    /**
     * 20 seconds becomes 400 ticks through the × 20 in the constructor.
     */
    public static final int CD_MAX_SECONDS = 20;
    private final WarBoarUnit boar;

    public BoarCharge(WarBoarUnit boar) {
        // CHARGE_RANGE is passed as the range. oneClickOneUse is true, so the cursor disarms after
        // one target.
        super(UnitAction.HERO_CHARGE, boar.level(), CD_MAX_SECONDS * 20, WarBoarUnit.CHARGE_RANGE, 0, true, true);
        this.boar = boar;
    }

    @Override
    public AbilityButton getButton(Keybinding hotkey) {
        // The tooltip casts CHARGE_DAMAGE to int, which drops any fraction: 7.5 would show as 7.
        return new AbilityButton(
                "Boar's Charge",
                Identifier.fromNamespaceAndPath("minecraft", "textures/item/porkchop.png"),
                hotkey,
                () -> CursorClientEvents.getLeftClickAction() == UnitAction.HERO_CHARGE,
                () -> false,
                () -> true,
                () -> CursorClientEvents.setLeftClickAction(UnitAction.HERO_CHARGE),
                null,
                List.of(
                        FormattedCharSequence.forward(I18n.get("abilities.reignofnether.boar_charge"), Style.EMPTY.withBold(true)),
                        FormattedCharSequence.forward(I18n.get("abilities.reignofnether.boar_charge.tooltip1",
                                (int) WarBoarUnit.CHARGE_DAMAGE, WarBoarUnit.CHARGE_RANGE), Style.EMPTY)
                ),
                this
        );
    }

    @Override
    public void use(Level level, Unit unitUsing, LivingEntity targetEntity) {
        // The target's position is taken one block down, at the block it stands on.
        use(level, unitUsing, targetEntity.blockPosition().below());
    }

    @Override
    public void use(Level level, Unit unitUsing, BlockPos targetBp) {
        // A null target returns before the cooldown is set, so a failed pick costs nothing.
        if (targetBp == null)
            return;
        // both sides, so the button shows the cooldown at once; only the server charges
        setToMaxCooldown();
        if (!level.isClientSide()) {
            boar.orderCharge(targetBp);
            AbilityClientboundPacket.sendSetCooldownPacket(boar.getId(), action, cooldownMax);
        }
    }
}
