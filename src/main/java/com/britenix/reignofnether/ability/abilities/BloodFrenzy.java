/*
 * The war boar's self-cast ability. Its button sends the HERO_FRENZY command directly, with no
 * cursor step and no target. use puts the ability on full cooldown on whichever side runs it. The
 * server then starts the frenzy on the boar it was built with and broadcasts the cooldown, so
 * every client shows the same 800-tick wait.
 */
package com.britenix.reignofnether.ability.abilities;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.ability.AbilityClientboundPacket;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.units.heroes.WarBoarUnit;

import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.Level;

/** The war boar's self-cast frenzy: faster strikes, lifesteal and speed for FRENZY_TICKS. */
public class BloodFrenzy extends Ability {
    /**
     * 40 seconds becomes a cooldownMax of 800 ticks through the × 20 in the constructor.
     */
    public static final int CD_MAX_SECONDS = 40;
    private final WarBoarUnit boar;

    public BloodFrenzy(WarBoarUnit boar) {
        // Range 0, radius 0, no entity targeting and no one-click disarm, since nothing is picked
        // with the cursor.
        super(UnitAction.HERO_FRENZY, boar.level(), CD_MAX_SECONDS * 20, 0, 0, false, false);
        this.boar = boar;
    }

    // the boar keeps fighting what it fights
    @Override
    public boolean shouldResetBehaviours() {
        return false;
    }

    @Override
    public AbilityButton getButton(Keybinding hotkey) {
        // The tooltip shows the frenzy length in seconds and the lifesteal as a rounded percent; a
        // lifesteal of 0.25 would show as 25.
        return new AbilityButton(
                "Blood Frenzy",
                Identifier.fromNamespaceAndPath("minecraft", "textures/item/redstone.png"),
                hotkey,
                () -> false,
                () -> false,
                () -> true,
                () -> UnitClientEvents.sendUnitCommand(UnitAction.HERO_FRENZY),
                null,
                List.of(
                        FormattedCharSequence.forward(I18n.get("abilities.reignofnether.blood_frenzy"), Style.EMPTY.withBold(true)),
                        FormattedCharSequence.forward(I18n.get("abilities.reignofnether.blood_frenzy.tooltip1",
                                WarBoarUnit.FRENZY_TICKS / 20, Math.round(WarBoarUnit.FRENZY_LIFESTEAL * 100)), Style.EMPTY)
                ),
                this
        );
    }

    @Override
    public void use(Level level, Unit unitUsing, BlockPos targetBp) {
        // Set before the side check, so a client copy also shows the cooldown. The target and
        // unitUsing arguments are ignored; the boar field is used.
        setToMaxCooldown();
        if (!level.isClientSide()) {
            boar.startFrenzy();
            // Sends cooldownMax, the same value setToMaxCooldown has just set locally.
            AbilityClientboundPacket.sendSetCooldownPacket(boar.getId(), action, cooldownMax);
        }
    }
}
