/*
 * Asks the player to confirm a war declaration against one target nation, optionally worded as
 * part of an attack order. Every frame, extractRenderState reads the target's nation, display name
 * and diplomatic status from NationClient, then draws the panel and the text. It also rebuilds a
 * two-button chip list, which mouseClicked later hit-tests. Confirming sends a declare-war packet,
 * returns to the parent screen and only then runs the optional follow-up. The declare button is
 * disabled while the status is hostile or an alliance.
 */
package com.britenix.reignofnether.nation.gui;

import com.britenix.reignofnether.compat.Compat;
import com.britenix.reignofnether.compat.GuiComponent;
import com.britenix.reignofnether.nation.DiplomaticStatus;
import com.britenix.reignofnether.nation.Nation;
import com.britenix.reignofnether.nation.NationClient;
import com.britenix.reignofnether.nation.NationServerboundPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/**
 * Prompt before declaring war, optionally as part of an attack order.
 * On confirm: declares war and, when a follow-up was given, runs it.
 */
public class ConfirmWarScreen extends Screen implements NationGuiUtil.AutoScaledScreen {

    /**
     * Screen restored by onClose; when null, closing leaves no screen open.
     */
    private final @Nullable Screen parent;
    private final String target;
    private final boolean fromAttackOrder;
    /**
     * Runs after the war packet is sent and this screen has closed; the three-argument constructor
     * leaves it null.
     */
    private final @Nullable Runnable afterDeclared;
    /**
     * Cleared and refilled on every render, so a click is matched against the chip rectangles of
     * the most recent frame.
     */
    private final NationGuiUtil.ChipList chips = new NationGuiUtil.ChipList();
    private long openedAt;

    public ConfirmWarScreen(@Nullable Screen parent, String target, boolean fromAttackOrder) {
        this(parent, target, fromAttackOrder, null);
    }

    public ConfirmWarScreen(@Nullable Screen parent, String target, boolean fromAttackOrder, @Nullable Runnable afterDeclared) {
        super(Component.translatable("diplomacy.reignofnether.confirm_war.title"));
        this.parent = parent;
        this.target = target;
        this.fromAttackOrder = fromAttackOrder;
        this.afterDeclared = afterDeclared;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public void resize(int width, int height) {
        NationGuiUtil.resizeAutoScaled(this, Minecraft.getInstance());
    }

    @Override
    protected void init() {
        // Restarts the slide-in animation each time init runs.
        this.openedAt = System.currentTimeMillis();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor pose, int mouseX, int mouseY, float partialTick) {
        this.chips.clear();
        // May be null for an unknown target; the card then falls back to grey and a plain text
        // colour.
        Nation nation = NationClient.getNation(this.target);
        // Without a player the empty name is passed to getStatus as this side of the relation.
        String me = this.minecraft != null && this.minecraft.player != null
                ? this.minecraft.player.getName().getString() : "";
        String name = NationClient.getDisplayName(this.target);
        DiplomaticStatus status = NationClient.getStatus(me, this.target);

        // The panel is at most 360 wide and keeps a 12-pixel margin each side; at width 300 it
        // shrinks to 276 and px becomes 12.
        int pw = Math.min(360, this.width - 24);
        int ph = 176;
        int px = (this.width - pw) / 2;
        int py = (this.height - ph) / 2;

        // Animation progress runs from 0 to 1 over 160 ms and then stays clamped at 1. Ease-out:
        // at t = 0.5, eased is 0.75, so the panel sits (1 - 0.75) * 12 = 3 pixels below its final
        // place.
        float t = Math.min(1f, (System.currentTimeMillis() - this.openedAt) / 160f);
        float eased = 1f - (1f - t) * (1f - t);
        pose.pose().pushMatrix();
        pose.pose().translate(0, (1f - eased) * 12);

        NationGuiUtil.drawPanel(pose, px, py, pw, ph);
        NationGuiUtil.drawTitleBar(pose, px + 4, py + 4, pw - 8, 24);
        GuiComponent.drawShadow(pose, this.font,
                Component.literal("⚔ ").append(Component.translatable("diplomacy.reignofnether.confirm_war.title"))
                        .withStyle(s -> s.withBold(true)), px + 12, py + 12, 0xffff7777);

        int y = py + 38;
        NationGuiUtil.drawCard(pose, px + 12, y, pw - 24, 34, nation != null ? nation.colour : 0x888888, false);
        NationGuiUtil.drawNationFlag(pose, nation, px + 22, y + 7, 30, 20);
        GuiComponent.drawShadow(pose, this.font,
                Component.literal(name).withStyle(s -> s.withBold(true)), px + 60, y + 7,
                nation != null ? 0xff000000 | NationGuiUtil.brighten(nation.colour, 0.3f) : 0xffede6d6);
        GuiComponent.draw(pose, this.font,
                Component.translatable(status.getNameKey()), px + 60, y + 19, 0xff000000 | status.colour);

        y += 44;
        String key = this.fromAttackOrder
                ? "diplomacy.reignofnether.confirm_war.attack_order"
                : "diplomacy.reignofnether.confirm_war.body";
        List<FormattedCharSequence> lines = NationGuiUtil.wrap(
                Component.translatable(key, name), pw - 28);
        for (FormattedCharSequence line : lines) {
            GuiComponent.draw(pose, this.font, line, px + 14, y, 0xffede6d6);
            y += 10;
        }

        // Hostile and allied targets both disable the declare chip, but only the alliance case
        // explains why. Peace stays allowed with a treaty warning.
        boolean blocked = status.isHostile() || status == DiplomaticStatus.ALLIANCE;
        if (status == DiplomaticStatus.ALLIANCE) {
            GuiComponent.drawCenteredString(pose, this.font,
                    Component.translatable("diplomacy.reignofnether.break_alliance_first", name),
                    px + pw / 2, py + ph - 42, 0xffff7777);
        } else if (status == DiplomaticStatus.PEACE) {
            GuiComponent.drawCenteredString(pose, this.font,
                    Component.translatable("diplomacy.reignofnether.confirm_war.treaty_warning"),
                    px + pw / 2, py + ph - 42, 0xffffd34d);
        }

        // Two equal buttons with 12-pixel outer margins and a 12-pixel gap. For pw = 360, bw =
        // 162, so the declare chip starts at px + 186 and ends at px + 348.
        int bw = (pw - 36) / 2;
        this.chips.add(pose, px + 12, py + ph - 30, bw, 20,
                Component.translatable("diplomacy.reignofnether.confirm_war.cancel"),
                NationGuiUtil.ChipStyle.NORMAL, true, mouseX, mouseY, this::onClose, null);
        this.chips.add(pose, px + 24 + bw, py + ph - 30, bw, 20,
                Component.literal("⚔ ").append(Component.translatable("diplomacy.reignofnether.declare_war")),
                NationGuiUtil.ChipStyle.DANGER, !blocked, mouseX, mouseY,
                () -> {
                    NationServerboundPacket.declareWar(this.target);
                    // Closing before the follow-up runs means any screen the follow-up opens is
                    // not replaced by the parent.
                    this.onClose();
                    if (this.afterDeclared != null)
                        this.afterDeclared.run();
                }, null);

        // Widgets are drawn inside the translated matrix so they slide with the panel; popMatrix
        // balances the pushMatrix above.
        super.extractRenderState(pose, mouseX, mouseY, partialTick);
        pose.pose().popMatrix();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean dbl) {
        double mx = event.x();
        double my = event.y();
        // Only the left button (0 after conversion) reaches the chips; any click they do not
        // consume falls through to the default screen handling.
        int button = Compat.oldButton(event.button());
        if (button == 0 && this.chips.click(mx, my))
            return true;
        return super.mouseClicked(event, dbl);
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) {
            // Returns to the parent rather than closing all screens, so the caller's screen is
            // shown again.
            this.minecraft.gui.setScreen(this.parent);
        }
    }
}
