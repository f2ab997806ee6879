/*
 * Gives the colossus hero an untargeted slam with an 18-second cooldown. The button sends the unit
 * command straight away rather than arming a cursor action. use puts the ability on cooldown on
 * both client and server, then only the server starts the slam. The slam is done by the colossus
 * captured at construction, whatever unitUsing is passed.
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

public class GroundSlam extends Ability {
    public static final int CD_MAX_SECONDS = 18;
    private final IronColossusUnit colossus;

    public GroundSlam(IronColossusUnit colossus) {
        // 18 seconds times 20 gives 360 ticks. The two trailing false flags differ from the
        // cursor-targeted abilities, which pass true.
        super(UnitAction.HERO_GROUND_SLAM, colossus.level(), CD_MAX_SECONDS * 20,
            0, 5f, false, false);
        this.colossus = colossus;
    }

    @Override
    public AbilityButton getButton(Keybinding hotkey) {
        // The tooltip figures 25, 5 and 2.5f are literals written here, not read from the
        // colossus, so they must be kept in step with its slam code by hand.
        return new AbilityButton(
            "Ground Slam",
            Identifier.fromNamespaceAndPath("minecraft", "textures/block/anvil.png"),
            hotkey,
            () -> false,
            () -> false,
            () -> true,
            () -> UnitClientEvents.sendUnitCommand(UnitAction.HERO_GROUND_SLAM),
            null,
            List.of(
                FormattedCharSequence.forward(I18n.get("abilities.reignofnether.ground_slam"),
                    Style.EMPTY.withBold(true)),
                FormattedCharSequence.forward("  18s    5", MyRenderer.iconStyle),
                FormattedCharSequence.forward(
                    I18n.get("abilities.reignofnether.ground_slam.tooltip1", 25, 5), Style.EMPTY),
                FormattedCharSequence.forward(
                    I18n.get("abilities.reignofnether.ground_slam.tooltip2", 2.5f), Style.EMPTY)
            ),
            this
        );
    }

    @Override
    public void use(Level level, Unit unitUsing, BlockPos targetBp) {
        // The cooldown is set before the side check, so the client's button and the server's state
        // both start the 360-tick wait.
        this.setToMaxCooldown();
        // Only the server starts the slam, which keeps it from running twice.
        if (!level.isClientSide())
            colossus.startSlam();
    }
}
