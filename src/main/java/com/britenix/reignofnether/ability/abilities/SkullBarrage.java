/*
 * Gives the wither hero a targeted skull barrage with a 30-second cooldown. The button arms the
 * cursor's left-click action, and the target reaches one of the two use overloads. An entity
 * target becomes the block beneath it, so both paths end in one orderBarrage call on the wither
 * captured at construction. Nothing is ordered on the client.
 */
package com.britenix.reignofnether.ability.abilities;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.units.heroes.WitherHeroUnit;
import com.britenix.reignofnether.util.MyRenderer;

import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class SkullBarrage extends Ability {
    public static final int CD_MAX_SECONDS = 30;
    private final WitherHeroUnit wither;

    public SkullBarrage(WitherHeroUnit wither) {
        // 30 seconds times 20 gives 600 ticks. The 26 and 5 match the icon line and tooltip
        // figures, so edits here must be repeated there.
        super(UnitAction.HERO_SKULL_BARRAGE, wither.level(), CD_MAX_SECONDS * 20,
                26, 5, true, true);
        this.wither = wither;
    }

    @Override
    public AbilityButton getButton(Keybinding hotkey) {
        // The tooltip numbers 12, 5, 12 and 5 are literals, not read from the wither, so they must
        // track its barrage code by hand.
        return new AbilityButton(
                "Skull Barrage",
                Identifier.fromNamespaceAndPath("minecraft","textures/item/nether_star.png"),
                hotkey,
                () -> CursorClientEvents.getLeftClickAction() == UnitAction.HERO_SKULL_BARRAGE,
                () -> false,
                () -> true,
                () -> CursorClientEvents.setLeftClickAction(UnitAction.HERO_SKULL_BARRAGE),
                null,
                List.of(
                        FormattedCharSequence.forward(I18n.get("abilities.reignofnether.skull_barrage"),
                                Style.EMPTY.withBold(true)),
                        FormattedCharSequence.forward("  30s    26", MyRenderer.iconStyle),
                        FormattedCharSequence.forward(
                                I18n.get("abilities.reignofnether.skull_barrage.tooltip1",
                                        12, 5, 12), Style.EMPTY),
                        FormattedCharSequence.forward(
                                I18n.get("abilities.reignofnether.skull_barrage.tooltip2",
                                        5), Style.EMPTY)
                ),
                this
        );
    }

    @Override
    public void use(Level level, Unit unitUsing, LivingEntity targetEntity) {
        // Uses the block under the entity, e.g. y=70 becomes y=69, then goes through the
        // block-position checks.
        use(level, unitUsing, targetEntity.blockPosition().below());
    }

    @Override
    public void use(Level level, Unit unitUsing, BlockPos targetBp) {
        // A null block means no target was picked, so the barrage is skipped.
        if (targetBp == null)
            return;
        // The client returns here, so only the server orders the barrage.
        if (level.isClientSide())
            return;
        // Always delegates to the wither captured at construction rather than to unitUsing.
        wither.orderBarrage(targetBp);
    }
}
