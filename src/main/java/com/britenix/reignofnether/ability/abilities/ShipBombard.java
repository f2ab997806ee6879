/*
 * Gives a warship a targeted bombard order with no cooldown. The button arms the cursor's
 * left-click action, and the chosen block then reaches use. There the client places a unit
 * checkpoint at the target and the server orders the ship to bombard it. Its range comes from the
 * ship's attack range, and it answers true to shouldResetBehaviours.
 */
package com.britenix.reignofnether.ability.abilities;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.units.nations.WarshipUnit;
import com.britenix.reignofnether.util.MiscUtil;

import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.Level;

public class ShipBombard extends Ability {
    /**
     * Passed to the base constructor as the area argument next to the range.
     */
    public static final float TARGET_RADIUS = 4;
    private final WarshipUnit ship;

    public ShipBombard(WarshipUnit ship) {
        // A cooldown of 0 lets the order be repeated at once. The range is read from
        // getAttackRange once, when the ability is built.
        super(UnitAction.SHIP_BOMBARD, ship.level(), 0,
            ship.getAttackRange(), TARGET_RADIUS, false, false);
        this.ship = ship;
    }

    @Override
    public AbilityButton getButton(Keybinding hotkey) {
        // The tooltip reads the attack range again on each call and truncates it with an int cast,
        // e.g. 24.8 is shown as 24.
        return new AbilityButton(
            "Bombard",
            Identifier.fromNamespaceAndPath("minecraft","textures/item/firework_star.png"),
            hotkey,
            () -> CursorClientEvents.getLeftClickAction() == UnitAction.SHIP_BOMBARD,
            () -> false,
            () -> true,
            () -> CursorClientEvents.setLeftClickAction(UnitAction.SHIP_BOMBARD),
            null,
            List.of(
                FormattedCharSequence.forward(I18n.get("abilities.reignofnether.ship_bombard"),
                    Style.EMPTY.withBold(true)),
                FormattedCharSequence.forward(
                    I18n.get("abilities.reignofnether.ship_bombard.tooltip1",
                        (int) ship.getAttackRange()), Style.EMPTY),
                FormattedCharSequence.forward(I18n.get("abilities.reignofnether.ship_bombard.tooltip2"),
                    Style.EMPTY)
            ),
            this
        );
    }

    @Override
    public boolean shouldResetBehaviours() {
        // Answers true, so a bombard order asks for the ship's earlier behaviours to be reset,
        // unlike the colossus's rally.
        return true;
    }

    @Override
    public void use(Level level, Unit unitUsing, BlockPos targetBp) {
        // Without a block there is nothing to mark or bombard, so both sides stop here.
        if (targetBp == null)
            return;

        // The client only adds a checkpoint marker at the target; the actual order is given on the
        // server in the else branch.
        if (level.isClientSide()) {
            MiscUtil.addUnitCheckpoint(unitUsing, targetBp, false);
        } else {
            ship.orderBombard(targetBp);
        }
    }
}
