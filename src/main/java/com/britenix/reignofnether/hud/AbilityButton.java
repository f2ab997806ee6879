/*
 * Wraps the generic Button with an optional Ability. On each render it turns the ability's
 * remaining cooldown into the grey-overlay fraction, and it refuses use while the ability is on
 * cooldown. With a null ability this class leaves greyPercent alone and defers entirely to Button
 * for usability.
 */
package com.britenix.reignofnether.hud;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.keybinds.Keybinding;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/** A HUD button for an ability (or a unit/building action); greyed out while its ability cools down. */
public class AbilityButton extends Button {
    public final @Nullable Ability ability;

    public AbilityButton(String name, Identifier iconResource, @Nullable Keybinding hotkey,
                         Supplier<Boolean> isSelected, Supplier<Boolean> isHidden, Supplier<Boolean> isEnabled,
                         Runnable onLeftClick, @Nullable Runnable onRightClick,
                         List<FormattedCharSequence> tooltipLines, @Nullable Ability ability) {
        // Every ability button uses the inherited itemIconSize rather than taking a size as a
        // parameter.
        super(name, itemIconSize, iconResource, hotkey, isSelected, isHidden, isEnabled, onLeftClick, onRightClick,
                tooltipLines);
        this.ability = ability;
    }

    @Override
    public void render(GuiGraphicsExtractor guiGraphics, int x, int y, int mouseX, int mouseY) {
        if (ability != null)
            greyPercent = ability.cooldownMax <= 0 ? 0 : Math.max(0, (float) ability.getCooldown() / ability.cooldownMax);
        super.render(guiGraphics, x, y, mouseX, mouseY);
    }

    // an ability still cooling down does not run
    @Override
    public boolean isUsable() {
        return super.isUsable() && (ability == null || ability.isOffCooldown());
    }
}
