package com.britenix.reignofnether.hud;

import com.britenix.reignofnether.keybinds.Keybinding;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/** A HUD icon button: hotkey, tooltip, selected/hidden/enabled states and a grey-out overlay (cooldowns). */
public class Button {
    /**
     * This is mutable and shared by all buttons, and AbilityButton passes its current value as the
     * icon size when built.
     */
    public static int itemIconSize = 14;
    // icon plus its frame, in GUI pixels
    public static final int SIZE = 20;

    public final String name;
    public final @Nullable Keybinding hotkey;
    public final Supplier<Boolean> isHidden;
    public final Supplier<Boolean> isEnabled;
    public final Runnable onLeftClick;
    public final @Nullable Runnable onRightClick;
    public List<FormattedCharSequence> tooltipLines;
    // 0..1 of the icon greyed out from the top, e.g. the cooldown left
    public float greyPercent = 0;
    // where it was last drawn, for hit-testing
    public int x = -1;
    public int y = -1;

    public Button(String name, int iconSize, Identifier iconResource, @Nullable Keybinding hotkey,
                  Supplier<Boolean> isSelected, Supplier<Boolean> isHidden, Supplier<Boolean> isEnabled,
                  Runnable onLeftClick, @Nullable Runnable onRightClick,
                  @Nullable List<FormattedCharSequence> tooltipLines) {
        this.name = name;
        this.hotkey = hotkey;
        this.isHidden = isHidden;
        this.isEnabled = isEnabled;
        this.onLeftClick = onLeftClick;
        this.onRightClick = onRightClick;
        // A null list becomes an empty one, so tooltipLines is non-null after construction.
        this.tooltipLines = tooltipLines == null ? new ArrayList<>() : tooltipLines;
    }

    /** Nothing is drawn; the position is kept so clicks can find the button. */
    public void render(GuiGraphicsExtractor guiGraphics, int x, int y, int mouseX, int mouseY) {
        this.x = x;
        this.y = y;
    }

    public void renderTooltip(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        // A negative x marks a button that has not been drawn yet, so it can't be hit. The left
        // and top edges are inclusive and the right and bottom edges exclusive, so x = 100 covers
        // 100 up to but not including 120.
        return x >= 0 && mouseX >= x && mouseX < x + SIZE && mouseY >= y && mouseY < y + SIZE;
    }

    public boolean isUsable() {
        return !isHidden.get() && isEnabled.get();
    }

    /** A click on the button: true if it took it. */
    public boolean checkClicked(double mouseX, double mouseY, boolean leftClick) {
        if (!isMouseOver(mouseX, mouseY) || !isUsable())
            return false;
        if (leftClick)
            onLeftClick.run();
        else if (onRightClick != null)
            onRightClick.run();
        return true;
    }

    /** A key press: true if it is this button's hotkey and the button ran. */
    public boolean checkPressed(int keyCode) {
        if (hotkey == null || !hotkey.matches(keyCode) || !isUsable())
            return false;
        // A hotkey always runs the left-click action.
        onLeftClick.run();
        return true;
    }
}
