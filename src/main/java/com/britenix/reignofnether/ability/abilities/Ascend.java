/*
 * The observatory's targeted ability. Its button arms ASCEND as the cursor's left-click action and
 * shows a prompt, while the button's state follows the cursor and the observatory's isBuilt flag.
 * When the ability is used with a clicked entity, the building overload of use passes it to
 * AstralServerEvents.tryAscend, but only on the server. A zero cooldown and oneClickOneUse true
 * mean the cursor disarms after one pick and the ability is ready again at once.
 */
package com.britenix.reignofnether.ability.abilities;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.astral.AstralServerEvents;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.buildings.nations.AstralObservatory;
import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.hud.HudClientEvents;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.unit.UnitAction;

import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * The observatory's ability: the player arms it, then clicks one of their units, which the
 * server ascends if the observatory is built and the owner has the essence and resources.
 */
public class Ascend extends Ability {
    private final AstralObservatory observatory;

    public Ascend(AstralObservatory observatory) {
        // Arguments: cooldownMax 0, range 0, radius 0, canTargetEntities true, oneClickOneUse
        // true. With a cooldownMax of 0, setToMaxCooldown leaves it usable straight away.
        super(UnitAction.ASCEND, observatory.getLevel(), 0, 0, 0, true, true);
        this.observatory = observatory;
    }

    @Override
    public AbilityButton getButton(Keybinding hotkey) {
        // The lambdas are evaluated by the button, not once here, so changes to the cursor action
        // or isBuilt show without rebuilding it.
        return new AbilityButton(
                "Ascend",
                Identifier.fromNamespaceAndPath("minecraft", "textures/item/nether_star.png"),
                hotkey,
                () -> CursorClientEvents.getLeftClickAction() == UnitAction.ASCEND,
                () -> !observatory.isBuilt,
                () -> true,
                () -> {
                    // Only arms the cursor and shows the prompt; nothing is sent to the server at
                    // this point.
                    CursorClientEvents.setLeftClickAction(UnitAction.ASCEND);
                    HudClientEvents.showTemporaryMessage(I18n.get("abilities.reignofnether.ascend.pick_unit"));
                },
                null,
                List.of(
                        FormattedCharSequence.forward(I18n.get("abilities.reignofnether.ascend"), Style.EMPTY.withBold(true)),
                        FormattedCharSequence.forward(I18n.get("abilities.reignofnether.ascend.tooltip1"), Style.EMPTY)
                ),
                this
        );
    }

    /**
     * Only the building overload is overridden; the two unit overloads keep Ability's empty
     * bodies. A client-side call and any building other than an AstralObservatory do nothing.
     */
    @Override
    public void use(Level level, Building buildingUsing, LivingEntity targetEntity) {
        // the server checks owner, build state, essence and cost and says what went wrong
        if (!level.isClientSide() && buildingUsing instanceof AstralObservatory obs)
            AstralServerEvents.tryAscend(obs, targetEntity);
    }
}
