/*
 * Gives a sulfur cube a targeted detonation with no cooldown. The button arms the cursor's
 * left-click action, and the target reaches one of the two use overloads. An entity target is
 * reduced to the block it stands on and goes through the block-position overload. Only the server
 * orders the detonation, and only when the using unit is a SulfurCubeUnit. The unit given to the
 * constructor is used only for its level and attack range.
 */
package com.britenix.reignofnether.ability.abilities;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.units.villagers.SulfurCubeUnit;

import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Orders a sulfur cube to detonate at a targeted location or entity. */
public class SulfurDetonation extends Ability {

    public SulfurDetonation(SulfurCubeUnit unit) {
        // Uses the six-argument base constructor, unlike the other abilities here. The cooldown is
        // 0, and the range is read once from the cube's attack range.
        super(UnitAction.SULFUR_DETONATION, unit.level(), 0,
                unit.getAttackRange(), 0, true);
    }

    @Override
    public AbilityButton getButton(Keybinding hotkey) {
        // The label reads "Explosive Leap" while the text keys say sulfur_detonation, and the
        // tooltip has no cooldown or icon line.
        return new AbilityButton(
                "Explosive Leap",
                Identifier.fromNamespaceAndPath("reignofnether", "textures/mobheads/sulfur_cube.png"),
                hotkey,
                () -> CursorClientEvents.getLeftClickAction() == UnitAction.SULFUR_DETONATION,
                () -> false,
                () -> true,
                () -> CursorClientEvents.setLeftClickAction(UnitAction.SULFUR_DETONATION),
                null,
                List.of(
                        FormattedCharSequence.forward(
                                I18n.get("abilities.reignofnether.sulfur_detonation"),
                                Style.EMPTY.withBold(true)),
                        FormattedCharSequence.forward(
                                I18n.get("abilities.reignofnether.sulfur_detonation.tooltip1"),
                                Style.EMPTY),
                        FormattedCharSequence.forward(
                                I18n.get("abilities.reignofnether.sulfur_detonation.tooltip2"),
                                Style.EMPTY)
                ),
                this
        );
    }

    @Override
    public void use(Level level, Unit unitUsing, BlockPos targetBp) {
        // Returns on the client or without a block, so nothing is ordered on the client.
        if (level.isClientSide() || targetBp == null)
            return;
        // The cube comes from unitUsing, not from a stored field, so any other unit type is
        // ignored.
        if (unitUsing instanceof SulfurCubeUnit cube)
            cube.orderDetonation(targetBp);
    }

    @Override
    public void use(Level level, Unit unitUsing, LivingEntity targetEntity) {
        // A null or dead entity is skipped. getOnPos gives the block the entity stands on, where
        // the other abilities use blockPosition().below().
        if (targetEntity != null && targetEntity.isAlive())
            this.use(level, unitUsing, targetEntity.getOnPos());
    }
}
