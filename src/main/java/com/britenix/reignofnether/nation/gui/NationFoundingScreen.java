/*
 * Lets a player choose a name, colour, flag and government for a nation before founding it. The
 * constructor seeds defaults from the player's own nation or from a preset colour. init lays out
 * the panel and the name box, and each render rebuilds the click chips for the flag button, the
 * colour swatches, the government cards and the found button. found validates the name against
 * known nations. It then either sends an in-place update for an own, not yet customised nation, or
 * stores the choices as a pending founding. After that it closes all screens and runs the optional
 * callback. Errors are shown for a countdown decremented in tick.
 */
package com.britenix.reignofnether.nation.gui;

import com.britenix.reignofnether.compat.GuiComponent;
import com.britenix.reignofnether.nation.Ideology;
import com.britenix.reignofnether.nation.Nation;
import com.britenix.reignofnether.nation.NationClient;
import com.britenix.reignofnether.nation.NationFounding;
import com.britenix.reignofnether.nation.NationServerboundPacket;
import com.britenix.reignofnether.util.Faction;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/**
 * The founding modal.
 *
 * Layout: header strip, the visual core (flag preview + colour presets +
 * Draw flag button, all in one left section), name field, government
 * selection with descriptions, and a bottom strip carrying the warning
 * next to the Found button.
 *
 * An own nation that is not yet customised is updated in place: Confirm
 * sends the update immediately. Otherwise the edits are held as a pending
 * founding.
 */
public class NationFoundingScreen extends Screen implements NationGuiUtil.AutoScaledScreen {

    /**
     * Only decides whether the header shows a faction icon and shifts the title to make room.
     */
    private final @Nullable Faction faction;
    /**
     * Run after found has stored or sent the choices and closed the screen; may be null.
     */
    private final @Nullable Runnable onFounded;

    /**
     * Kept in step with the name box by its responder, so a rebuilt box starts from the last typed
     * text.
     */
    private String name;
    private int colour;
    private Ideology ideology = Ideology.MONARCHY;
    /**
     * Flag pixels, replaced by a regenerated default on each colour pick until the player draws a
     * custom flag.
     */
    private int[] flag;
    /** Set when the player draws their own flag, so recolouring no longer replaces it. */
    private boolean customFlag = false;

    private EditBox nameBox;
    private final NationGuiUtil.ChipList chips = new NationGuiUtil.ChipList();
    /**
     * Panel rectangle, computed in init and read by every render.
     */
    private int px, py, pw, ph;
    private String error = "";
    /**
     * Render ticks left to show the error message; found sets it to 80 and tick counts it down.
     */
    private int errorTicks = 0;
    private long openedAt;

    public NationFoundingScreen(@Nullable Faction faction, @Nullable Runnable onFounded) {
        super(Component.translatable("nation.reignofnether.founding.title"));
        this.faction = faction;
        this.onFounded = onFounded;
        Minecraft mc = Minecraft.getInstance();
        String playerName = mc.player != null ? mc.player.getName().getString() : "";
        Nation existing = NationClient.getOwnNation();
        // Without an own nation, pick a preset colour by the number of known nations
        int index = NationClient.getNations().size();
        this.colour = existing != null ? existing.colour
                : Nation.PRESET_COLOURS[Math.floorMod(index, Nation.PRESET_COLOURS.length)];
        this.name = I18n.get("nation.reignofnether.default_name", playerName);
        // The default flag is built from the chosen colour, so it matches the initial swatch
        // selection.
        this.flag = Nation.makeDefaultFlag(this.colour);
    }

    /** Start editing from an existing flag instead of the default one. */
    public NationFoundingScreen startingFrom(@Nullable int[] startFlag) {
        // Only arrays of exactly 600 entries are taken; any other length, or null, keeps the
        // default flag. The copy keeps later edits off the caller's array.
        if (startFlag != null && startFlag.length == 600)
            this.flag = java.util.Arrays.copyOf(startFlag, startFlag.length);
        return this;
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
        // The panel is capped at 600 by 400 with at least 12 pixels of margin, and is centred.
        this.pw = Math.min(600, this.width - 24);
        this.ph = Math.min(400, this.height - 24);
        this.px = (this.width - pw) / 2;
        this.py = (this.height - ph) / 2;
        this.openedAt = System.currentTimeMillis();

        // The box is created at the origin; every render moves and resizes it into the name field.
        this.nameBox = new EditBox(this.font, 0, 0, 200, 10, Component.translatable("nation.reignofnether.name"));
        this.nameBox.setBordered(false);
        this.nameBox.setTextColor(0xffffffff);
        this.nameBox.setMaxLength(32);
        this.nameBox.setValue(this.name);
        // Mirrors each edit into name, which setValue above restores if init runs again.
        this.nameBox.setResponder(s -> this.name = s);
        this.addRenderableWidget(this.nameBox);
        this.setInitialFocus(this.nameBox);
    }

    @Override
    public void tick() {
        // At the usual 20 ticks a second, the 80-tick error stays visible for about four seconds.
        if (this.errorTicks > 0)
            this.errorTicks--;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor pose, int mouseX, int mouseY, float partialTick) {
        this.chips.clear();
        // Progress clamps at 1 after 180 ms; the eased offset starts at 14 pixels below and
        // reaches 0.
        float t = Math.min(1f, (System.currentTimeMillis() - this.openedAt) / 180f);
        float eased = 1f - (1f - t) * (1f - t);
        pose.pose().pushMatrix();
        pose.pose().translate(0, (1f - eased) * 14);

        NationGuiUtil.drawPanel(pose, px, py, pw, ph);

        // Header
        NationGuiUtil.drawTitleBar(pose, px + 4, py + 4, pw - 8, 28);
        if (this.faction != null) {
            NationGuiUtil.drawIconSlot(pose, NationGuiUtil.getFactionIcon(this.faction), px + 14, py + 10, 16);
        }
        final int titleX = px + (this.faction != null ? 38 : 14);
        GuiComponent.drawShadow(pose, this.font,
                Component.translatable("nation.reignofnether.founding.title").withStyle(s -> s.withBold(true)),
                titleX, py + 9, 0xfff2c94c);
        GuiComponent.draw(pose, this.font,
                I18n.get("nation.reignofnether.founding.subtitle"), titleX, py + 20, 0xff9c9689);

        // Geometry for every column
        int fy = py + ph - 32;
        int top = py + 46;
        int bottom = fy - 10;
        int contentH = bottom - top;
        int lx = px + 14;
        int colW = 180; // column content width
        // The right column starts 18 pixels past the 180-wide left column and stretches to a
        // 14-pixel margin; for pw = 600, rw = 374.
        int rx = lx + colW + 18;
        int rw = (px + pw - 14) - rx;

        // === Left column: flag section (flag + colour presets + Draw flag button)
        NationGuiUtil.drawSection(pose, lx - 4, top - 4, colW + 8, contentH + 8);
        NationGuiUtil.drawHeaderRule(pose, I18n.get("nation.reignofnether.flag"), lx, top, colW);

        int presetCell = 17;
        int presetGap = 3;
        // Space for the colour header and two rows of swatches: 14 + 2 * 20 = 54.
        int presetsH = 14 + 2 * (presetCell + presetGap); // two rows
        int btnH = 18;
        // Whatever height is left after the header rule, the button, its gaps and the presets goes
        // to the flag. For contentH = 312: 312 - 16 - 8 - 18 - 12 - 54 = 204, capped to fh = 112,
        // giving fw = 168 centred at lx + 6.
        int budget = contentH - 16 - 8 - btnH - 12 - presetsH;
        // The flag never shrinks below 40 high, even if the column then overflows.
        int fh = Math.max(40, Math.min(112, budget));
        int fw = fh * 3 / 2;
        int fx = lx + (colW - fw) / 2;
        NationGuiUtil.drawFlagPixels(pose, this.flag, fx, top + 16, fw, fh, true);

        // Draw flag button
        int btnY = top + 16 + fh + 8;
        this.chips.add(pose, lx + 6, btnY, colW - 12, btnH,
                Component.translatable("nation.reignofnether.draw_flag"),
                NationGuiUtil.ChipStyle.GOLD, true, mouseX, mouseY,
                () -> this.minecraft.gui.setScreen(
                        new FlagEditorScreen(this, this.flag, this.colour, f -> {
                            this.flag = f;
                            this.customFlag = true;
                        })),
                java.util.List.of(Component.translatable("nation.reignofnether.draw_flag.tooltip")));

        // Colour presets, in rows of 8
        int cy = btnY + btnH + 12;
        NationGuiUtil.drawHeaderRule(pose, I18n.get("nation.reignofnether.colour"), lx, cy, colW);
        int cols = 8;
        // Eight 17-pixel cells with 3-pixel gaps span 157 pixels, centred with an 11-pixel offset
        // in the 180-wide column.
        int swTotal = cols * presetCell + (cols - 1) * presetGap;
        int swStart = lx + (colW - swTotal) / 2;
        NationGuiUtil.Quads q = NationGuiUtil.quads(pose);
        for (int i = 0; i < Nation.PRESET_COLOURS.length; i++) {
            int sx = swStart + (i % cols) * (presetCell + presetGap);
            int sy = cy + 14 + (i / cols) * (presetCell + presetGap);
            int col = 0xff000000 | Nation.PRESET_COLOURS[i];
            // A colour that is not in the presets, such as an existing nation's custom colour,
            // leaves no swatch highlighted.
            boolean selected = Nation.PRESET_COLOURS[i] == this.colour;
            boolean hover = mouseX >= sx && mouseY >= sy && mouseX < sx + presetCell && mouseY < sy + presetCell;
            q.rect(sx - 1, sy - 1, sx + presetCell + 1, sy + presetCell + 1,
                    selected ? 0xffffe9a0 : hover ? 0xffb0b0b0 : 0xff07080c);
            q.grad(sx, sy, sx + presetCell, sy + presetCell,
                    NationGuiUtil.brighten(col, 0.15f), NationGuiUtil.mix(col, 0xff000000, 0.2f));
            if (selected)
                q.outline(sx + 1, sy + 1, presetCell - 2, presetCell - 2, 0x80ffffff);
            // Copied into a local so each swatch's lambda keeps its own colour.
            int c = Nation.PRESET_COLOURS[i];
            this.chips.addInvisible(sx, sy, presetCell, presetCell, true, () -> {
                this.colour = c;
                if (!this.customFlag)
                    this.flag = Nation.makeDefaultFlag(c); // recolour the default flag live, keep custom ones
            }, null);
        }
        // Closed once after all swatches are added to the quad batch.
        q.end();

        // === Right column: name, then governments
        NationGuiUtil.drawHeaderRule(pose, I18n.get("nation.reignofnether.name"), rx, top, rw);
        NationGuiUtil.drawField(pose, rx, top + 13, rw, 20, this.nameBox.isFocused());
        // Repositioned every frame because the field's place depends on the panel geometry.
        this.nameBox.setX(rx + 6);
        this.nameBox.setY(top + 19);
        this.nameBox.setWidth(rw - 10);

        NationGuiUtil.drawHeaderRule(pose, I18n.get("nation.reignofnether.government"), rx, top + 44, rw);
        // Passing bottom + 4 lets the government column reach 4 pixels lower than the flag
        // section.
        drawGovernments(pose, rx, top + 58, rw, bottom + 4, mouseX, mouseY);

        // === Bottom strip: warning next to the Found button
        NationGuiUtil.quads(pose).grad(px + 6, fy - 6, px + pw - 6, fy + 26, 0x00000000, 0x70000000).end();

        // Founding warning, at most two lines
        int warnRoom = pw - 170 - 44;
        List<FormattedCharSequence> warnLines = NationGuiUtil.wrap(
                Component.literal("⚠ ").append(Component.translatable("nation.reignofnether.founding.warning")),
                warnRoom);
        // Centres up to two lines on the 22-pixel button: two lines start at fy + 2, one line at
        // fy + 7; further lines are dropped.
        int wy = fy + (22 - Math.min(2, warnLines.size()) * 10) / 2 + 1;
        for (int i = 0; i < Math.min(2, warnLines.size()); i++) {
            GuiComponent.drawShadow(pose, this.font, warnLines.get(i), px + 16, wy, 0xffe8b65a);
            wy += 10;
        }

        int bw = 170;
        this.chips.add(pose, px + pw - 14 - bw, fy, bw, 22,
                Component.literal("⚑ ").append(Component.translatable("nation.reignofnether.founding.confirm")),
                NationGuiUtil.ChipStyle.PRIMARY, true, mouseX, mouseY, this::found, null);

        if (this.errorTicks > 0) {
            GuiComponent.drawCenteredString(pose, this.font, this.error, px + pw / 2, fy - 16, 0xffff7777);
        }

        super.extractRenderState(pose, mouseX, mouseY, partialTick);
        pose.pose().popMatrix();
        // Tooltips are drawn after popMatrix, so they follow the real mouse position rather than
        // the sliding panel, and sit above it.
        java.util.List<net.minecraft.network.chat.Component> tip = this.chips.getTooltip(mouseX, mouseY);
        if (tip != null)
            com.britenix.reignofnether.compat.GuiComponent.tooltip(pose, Minecraft.getInstance().font, tip, mouseX, mouseY);
    }

    /**
     * The government column. When every description fits, each card shows
     * its description in full. Otherwise the cards collapse to one line and
     * a reader box below shows the pointed-at or selected government; if
     * even that box is too short, the cards carry tooltips instead.
     */
    private void drawGovernments(GuiGraphicsExtractor pose, int rx, int top, int rw, int bottom, int mouseX, int mouseY) {
        Ideology[] ids = Ideology.values();
        int textX = rx + 34; // icon slot + gap
        // The description width leaves room for the 34-pixel icon gap and 20 pixels for the check
        // mark.
        int textW = rw - 34 - 20;

        // Wrap every description at the column width once
        List<List<FormattedCharSequence>> descsOf = new java.util.ArrayList<>();
        int fullH = 0;
        for (Ideology id : ids) {
            List<FormattedCharSequence> wrapped = NationGuiUtil.wrap(Component.translatable(id.getDescKey()), textW);
            descsOf.add(wrapped);
            fullH += cardHeight(wrapped.size()) + 4;
        }
        // Full cards are used only if every card plus its 4-pixel gap fits between top and bottom.
        boolean full = fullH <= bottom - top;

        // Tooltips are the fallback when the reader box below the cards
        // cannot hold the longest description.
        int boxSpace = bottom - 4 - (top + ids.length * 22);
        int maxDescLines = 0;
        for (Ideology id : ids)
            maxDescLines = Math.max(maxDescLines, NationGuiUtil.wrap(Component.translatable(id.getDescKey()), rw - 16).size());
        // The longest description is wrapped at the reader's width. Example: four lines need 17 +
        // 40 + 2 = 59 pixels, so tooltips switch on when boxSpace is below 59.
        boolean tips = !full && 17 + maxDescLines * 10 + 2 > boxSpace;

        int y = top;
        Ideology pointed = null;
        for (int n = 0; n < ids.length; n++) {
            Ideology id = ids[n];
            int hAll = full ? cardHeight(descsOf.get(n).size()) : 18;
            boolean selected = id == this.ideology;
            boolean hover = mouseX >= rx && mouseY >= y && mouseX < rx + rw && mouseY < y + hAll;
            if (hover)
                pointed = id;
            NationGuiUtil.drawCard(pose, rx, y, rw, hAll, id.colour, selected || hover);
            if (selected) {
                NationGuiUtil.quads(pose).outline(rx, y, rw, hAll, 0xfff2c94c).end();
            }
            Component name = Component.translatable(id.getNameKey()).withStyle(s -> s.withBold(true));
            if (full) {
                // The icon is centred on short cards and capped at 8 pixels down: a 26-high card
                // puts it at y + 5, and a 31-high card at y + 7.
                NationGuiUtil.drawIconSlot(pose, id.icon, rx + 10, y + Math.min(8, (hAll - 16) / 2), 16);
                GuiComponent.drawShadow(pose, this.font, name, textX, y + 5, 0xff000000 | id.colour);
                int ly = y + 17;
                for (FormattedCharSequence line : descsOf.get(n)) {
                    GuiComponent.draw(pose, this.font, line, textX, ly, 0xff9c9689);
                    ly += 10;
                }
            } else {
                NationGuiUtil.drawIcon(pose, id.icon, rx + 8, y + 3, 12);
                GuiComponent.drawShadow(pose, this.font, name, rx + 26, y + 5, 0xff000000 | id.colour);
            }
            if (selected) {
                // In either layout this comes to y + 5, since (18 - 8) / 2 = 5.
                GuiComponent.drawShadow(pose, this.font, "✔", rx + rw - 14, y + (full ? 5 : (hAll - 8) / 2), 0xfff2c94c);
            }
            // A per-iteration final copy, so each card's click selects its own government.
            final Ideology chosen = id;
            this.chips.addInvisible(rx, y, rw, hAll, true, () -> this.ideology = chosen,
                    tips ? List.of(
                            Component.translatable(id.getNameKey()).withStyle(s -> s.withBold(true).withColor(id.colour)),
                            Component.translatable(id.getDescKey())) : null);
            y += hAll + 4;
        }
        if (full)
            return;

        // Reader: shows whichever government is pointed at, the selection
        // otherwise, in the space below the cards.
        Ideology shown = pointed != null ? pointed : this.ideology;
        // Equal to boxSpace, because y has advanced by 22 for each collapsed card.
        int boxH = bottom - 4 - y;
        if (boxH < 20)
            return;
        NationGuiUtil.drawCard(pose, rx, y, rw, boxH, shown.colour, false);
        java.util.List<FormattedCharSequence> lines = NationGuiUtil.wrap(
                Component.translatable(shown.getDescKey()), rw - 16);
        GuiComponent.drawShadow(pose, this.font,
                Component.translatable(shown.getNameKey()).withStyle(s -> s.withBold(true)),
                rx + 8, y + 5, 0xff000000 | shown.colour);
        int ly = y + 17;
        for (FormattedCharSequence line : lines) {
            // Stops before a line would cross the box's bottom 2-pixel padding, cutting long
            // descriptions.
            if (ly + 9 > y + boxH - 2)
                break;
            GuiComponent.draw(pose, this.font, line, rx + 8, ly, 0xffede6d6);
            ly += 10;
        }
    }

    /** Full-height card: the description below an icon-and-name line. */
    private static int cardHeight(int descLines) {
        // Name line (17) plus 10 per description line plus 4 padding, at least 26; one line gives
        // 31.
        return Math.max(26, 17 + descLines * 10 + 4);
    }

    private void found() {
        String clean = Nation.sanitiseName(this.nameBox.getValue());
        if (clean.isEmpty()) {
            this.error = I18n.get("nation.reignofnether.name_empty");
            this.errorTicks = 80;
            return;
        }
        // Reject a name another player's nation already uses
        for (Nation other : NationClient.getNations()) {
            // Skipped entirely when there is no player. Names owned by the same player name are
            // allowed; otherwise a case-insensitive match rejects the name.
            if (this.minecraft.player != null && !other.ownerName.equals(this.minecraft.player.getName().getString())
                    && other.name.equalsIgnoreCase(clean)) {
                this.error = I18n.get("nation.reignofnether.name_taken", clean);
                this.errorTicks = 80;
                return;
            }
        }
        Nation own = NationClient.getOwnNation();
        // Only an existing own nation not yet customised is updated at once; having no nation, or
        // a customised one, takes the pending path.
        if (own != null && !own.customised) {
            // Own nation's first edit: in place, immediately
            NationServerboundPacket.updateNation(clean, this.colour, this.ideology, java.util.Arrays.copyOf(this.flag, this.flag.length));
        } else {
            // Otherwise hold it as a pending founding
            NationFounding.setPending(clean, this.colour, this.ideology, this.flag);
        }
        // Closes all screens, not just this one, before the callback runs.
        this.minecraft.gui.setScreen(null);
        if (this.onFounded != null)
            this.onFounded.run();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean dbl) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = com.britenix.reignofnether.compat.Compat.oldButton(event.button());
        // Left clicks go to the chips first; unclaimed clicks reach the name box and the other
        // default handling.
        if (button == 0 && this.chips.click(mouseX, mouseY))
            return true;
        return super.mouseClicked(event, dbl);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        int scanCode = event.keycode();
        int modifiers = event.modifiers();
        // These key codes confirm the founding
        if (keyCode == 40 || keyCode == 88) {
            this.found();
            return true;
        }
        return super.keyPressed(event);
    }
}
