/*
 * Gives the colossus hero an untargeted rally shout with a 45-second cooldown. The button sends
 * the unit command directly, with no cursor targeting. use sets the cooldown on both sides and
 * lets only the server call rally on the colossus captured at construction. Unlike the slam, it
 * answers false to shouldResetBehaviours.
 */
package com.britenix.reignofnether.ability.abilities;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.units.heroes.IronColossusUnit;
import com.britenix.reignofnether.util.MyRenderer;

import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.Level;

public class RallyingCry extends Ability {
    public static final int CD_MAX_SECONDS = 45;
    private final IronColossusUnit colossus;

    public RallyingCry(IronColossusUnit colossus) {
        // 45 seconds times 20 gives 900 ticks. The 12f here matches the 12 shown in the icon line
        // and both tooltip lines, so all four must change together.
        super(UnitAction.HERO_RALLY, colossus.level(), CD_MAX_SECONDS * 20,
            0, 12f, false, false);
        this.colossus = colossus;
    }

    @Override
    public boolean shouldResetBehaviours() {
        // Answers false, the opposite of ShipBombard, so using the shout does not ask for the
        // colossus's current behaviours to be reset.
        return false;
    }

    @Override
    public AbilityButton getButton(Keybinding hotkey) {
        return new AbilityButton(
            "Rallying Cry",
            Identifier.fromNamespaceAndPath("minecraft", "textures/item/goat_horn.png"),
            hotkey,
            () -> false,
            () -> false,
            () -> true,
            () -> UnitClientEvents.sendUnitCommand(UnitAction.HERO_RALLY),
            null,
            List.of(
                FormattedCharSequence.forward(I18n.get("abilities.reignofnether.rallying_cry"),
                    Style.EMPTY.withBold(true)),
                FormattedCharSequence.forward("  45s    12", MyRenderer.iconStyle),
                FormattedCharSequence.forward(
                    I18n.get("abilities.reignofnether.rallying_cry.tooltip1", 12), Style.EMPTY),
                FormattedCharSequence.forward(
                    I18n.get("abilities.reignofnether.rallying_cry.tooltip2", 12), Style.EMPTY)
            ),
            this
        );
    }

    @Override
    public void use(Level level, Unit unitUsing, BlockPos targetBp) {
        // The cooldown goes to max on both sides before the side check, so the client display and
        // the server agree on when the shout is ready again.
        this.setToMaxCooldown();
        // rally runs only on the server; the client just updates its cooldown.
        if (!level.isClientSide())
            colossus.rally();
    }
}
