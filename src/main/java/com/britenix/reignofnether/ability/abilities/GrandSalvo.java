/*
 * Gives the flagship a targeted salvo ability with a 60-second cooldown. The HUD button arms the
 * cursor's left-click action instead of firing at once, and the chosen target arrives through one
 * of the two use overloads. An entity target is turned into the block beneath it, so both
 * overloads end in the same orderSalvo call on the captured flagship. The client side never orders
 * anything.
 */
package com.britenix.reignofnether.ability.abilities;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.units.nations.FlagshipUnit;
import com.britenix.reignofnether.util.MyRenderer;

import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class GrandSalvo extends Ability {
    public static final int CD_MAX_SECONDS = 60;
    private final FlagshipUnit ship;

    public GrandSalvo(FlagshipUnit ship) {
        // 60 seconds times 20 ticks per second gives 1200 ticks. The literals 36 and 6f reappear
        // in the tooltip lines below, so a change here must be mirrored there by hand.
        super(UnitAction.FLAGSHIP_SALVO, ship.level(), CD_MAX_SECONDS * 20,
            36, 6f, true, true);
        this.ship = ship;
    }

    @Override
    public AbilityButton getButton(Keybinding hotkey) {
        // The shot count only fills the tooltip text; nothing here passes it to the flagship.
        int shots = 24;
        return new AbilityButton(
            "Grand Salvo",
            Identifier.fromNamespaceAndPath("minecraft","textures/item/fire_charge.png"),
            hotkey,
            () -> CursorClientEvents.getLeftClickAction() == UnitAction.FLAGSHIP_SALVO,
            () -> false,
            () -> true,
            () -> CursorClientEvents.setLeftClickAction(UnitAction.FLAGSHIP_SALVO),
            null,
            List.of(
                FormattedCharSequence.forward(I18n.get("abilities.reignofnether.grand_salvo"),
                    Style.EMPTY.withBold(true)),
                FormattedCharSequence.forward("  60s    36", MyRenderer.iconStyle),
                FormattedCharSequence.forward(
                    I18n.get("abilities.reignofnether.grand_salvo.tooltip1", shots, 6), Style.EMPTY),
                FormattedCharSequence.forward(I18n.get("abilities.reignofnether.grand_salvo.tooltip2"),
                    Style.EMPTY)
            ),
            this
        );
    }

    @Override
    public void use(Level level, Unit unitUsing, LivingEntity targetEntity) {
        // Aims at the block under the entity, e.g. an entity standing at y=64 gives y=63, then
        // reuses the block-position path and its checks.
        use(level, unitUsing, targetEntity.blockPosition().below());
    }

    @Override
    public void use(Level level, Unit unitUsing, BlockPos targetBp) {
        // A null target or a client-side call returns without acting, so only the server orders
        // the salvo.
        if (targetBp == null || level.isClientSide())
            return;
        ship.orderSalvo(targetBp);
    }
}
