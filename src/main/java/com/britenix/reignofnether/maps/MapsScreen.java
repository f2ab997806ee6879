/*
 * Shows the ready-made maps from RonMaps.MAPS as cards, PER_PAGE to a page, inside a centred panel
 * whose bounds init computes from the screen size. Every frame clears the chip list and adds each
 * button again while drawing, so a left click in mouseClicked is tested against the buttons of the
 * frame last drawn. A card's play button calls RonMaps.play. If that throws, the error is logged
 * and shown as a status line at the panel's foot. The page index is clamped on each frame, so the
 * arrow buttons can step it without checking bounds.
 */
package com.britenix.reignofnether.maps;

import com.britenix.reignofnether.compat.Compat;
import com.britenix.reignofnether.compat.GuiComponent;
import com.britenix.reignofnether.nation.gui.NationGuiUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Lists the ready-made maps, a page of cards at a time, each with a button that puts the map among the worlds and opens it.
 */
public class MapsScreen extends Screen implements NationGuiUtil.AutoScaledScreen {

    /** How many cards we show at a time. */
    private static final int PER_PAGE = 2;

    private final Screen       back;
    private final NationGuiUtil.ChipList chips = new NationGuiUtil.ChipList();

    /**
     * Panel bounds in GUI units, set by init. On an 800×480 screen pw = min(600, 776) = 600, ph =
     * min(360, 456) = 360, px = 100 and py = 60.
     */
    private int px, py, pw, ph;

    /** Which page of the cards we're on. */
    private int page = 0;

    /** When we opened, to animate the appearance. */
    private long openedAt;

    /** The last attempt's error, if any */
    private String status = "";

    public MapsScreen(Screen back) {
        super(Component.translatable("maps.reignofnether.title"));
        this.back = back;
    }

    @Override
    public void resize(int width, int height) {
        NationGuiUtil.resizeAutoScaled(this, Minecraft.getInstance());
    }

    @Override
    protected void init() {
        pw = Math.min(600, width - 24);
        ph = Math.min(360, height - 24);
        px = (width - pw) / 2;
        py = (height - ph) / 2;
        // Start of the slide-in animation; rendering measures the elapsed time from here.
        openedAt = System.currentTimeMillis();
    }

    @Override
    public void onClose() {
        // Returns to the screen passed to the constructor.
        minecraft.gui.setScreen(back);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor pose, int mouseX, int mouseY, float partialTick) {
        // The buttons are rebuilt on every frame, so the previous frame's buttons and click areas
        // must be dropped first or they would pile up.
        chips.clear();

        // t goes from 0 to 1 over 160 ms, and the offset (1-t)²·12 eases the panel up from 12 px
        // below. At 80 ms t is 0.5 and the offset is 3; from 160 ms on it is 0.
        final float t = Math.min(1f, (System.currentTimeMillis() - openedAt) / 160f);
        // Everything down to super's widgets is drawn shifted. The matrix is popped before the
        // tooltip, so the tooltip stays at the mouse.
        pose.pose().pushMatrix();
        pose.pose().translate(0, (1f - t) * (1f - t) * 12f);

        NationGuiUtil.drawPanel(pose, px, py, pw, ph);
        NationGuiUtil.drawTitleBar(pose, px + 4, py + 4, pw - 8, 26);
        NationGuiUtil.drawHeader(pose, I18n.get("maps.reignofnether.title"), px + 12, py + 13);

        // the hint
        java.util.List<FormattedCharSequence> hint = NationGuiUtil.wrap(
                Component.translatable("maps.reignofnether.hint"), pw - 28);
        // The hint starts below the title bar, at 10 px per wrapped line. The final hy tells the
        // cards where to begin.
        int hy = py + 38;
        for (FormattedCharSequence line : hint) {
            GuiComponent.draw(pose, font, line, px + 14, hy, -6515063);
            hy += 10;
        }

        // the cards
        final int top    = hy + 6;
        final int bottom = py + ph - 34;
        final int gap    = 12;
        // The panel width minus 14 px margins on each side and the gaps, shared evenly. With pw
        // 600 and two cards: (600 - 28 - 12) / 2 = 280.
        final int cardW  = (pw - 28 - gap * (PER_PAGE - 1)) / PER_PAGE;
        final int cardH  = bottom - top;
        final java.util.List<RonMaps.MapInfo> maps = RonMaps.MAPS;
        // Ceiling division: 2 maps make 1 page, 3 make 2.
        final int pages  = (maps.size() + PER_PAGE - 1) / PER_PAGE;
        // With an empty list pages is 0, and the clamp gives max(0, -1) = 0.
        page = Math.max(0, Math.min(page, pages - 1));
        // every card on the page gets the same picture size
        int size = Integer.MAX_VALUE;
        // The smallest fitting size on the page is used for every card, so the pictures line up.
        // On an empty page size stays MAX_VALUE, but no card is drawn.
        for (int i = 0; i < PER_PAGE; i++) {
            if (page * PER_PAGE + i >= maps.size()) break;
            size = Math.min(size, pictureSize(maps.get(page * PER_PAGE + i), cardW, cardH));
        }
        for (int i = 0; i < PER_PAGE; i++) {
            int index = page * PER_PAGE + i;
            if (index >= maps.size()) break;
            card(pose, maps.get(index), px + 14 + i * (cardW + gap), top, cardW, cardH, size, mouseX, mouseY);
        }

        // the navigation: "back", and the page picker if there are more cards than fit
        chips.add(pose, px + 14, py + ph - 28, 110, 20,
                Component.literal("← ").append(Component.translatable("maps.reignofnether.back")),
                NationGuiUtil.ChipStyle.NORMAL, true, mouseX, mouseY, this::onClose, null);
        // The ◀ button is disabled on the first page and ▶ on the last. Their lambdas only change
        // page, and the next frame clamps it.
        if (pages > 1) {
            int cx = px + pw / 2;
            chips.add(pose, cx - 60, py + ph - 28, 26, 20,
                    Component.literal("◀"), NationGuiUtil.ChipStyle.NORMAL, page > 0, mouseX, mouseY,
                    () -> page--, null);
            GuiComponent.drawCenteredString(pose, font, (page + 1) + " / " + pages, cx, py + ph - 22, -6515063);
            chips.add(pose, cx + 34, py + ph - 28, 26, 20,
                    Component.literal("▶"), NationGuiUtil.ChipStyle.NORMAL, page < pages - 1, mouseX, mouseY,
                    () -> page++, null);
        }
        if (!status.isEmpty()) {
            GuiComponent.drawCenteredString(pose, font, status, px + pw / 2 + 60, py + ph - 22, -34953);
        }

        // The children are drawn inside the shifted matrix, with the panel.
        super.extractRenderState(pose, mouseX, mouseY, partialTick);
        pose.pose().popMatrix();
        java.util.List<Component> tip = chips.getTooltip(mouseX, mouseY);
        if (tip != null) {
            GuiComponent.tooltip(pose, font, tip, mouseX, mouseY);
        }
    }

    /** The size of the map picture: as large as it's possible to fit everything on the card. */
    private static int pictureSize(RonMaps.MapInfo map, int w, int h) {
        // Wraps at the same width as card, so the line count matches what card draws.
        int lines = NationGuiUtil.wrap(Component.translatable(map.descKey()), w - 20).size();
        // Room for the name, the facts line, the description at 10 px a line, and the play button.
        // With 3 lines: 25 + 30 + 6 + 30 = 91.
        int words = 25 + lines * 10 + 6 + 30; // the header + the description lines + the info line + the gap to the button
        // With w 280, h 250 and 3 lines: min(256, 250 - 18 - 91 = 141) = 141. The floor of 40 can
        // leave too little room, and card then drops description lines.
        return Math.max(40, Math.min(w - 24, h - 10 - 8 - words));
    }

    private void card(GuiGraphicsExtractor pose, RonMaps.MapInfo map, int x, int y, int w, int h,
                      int size, int mouseX, int mouseY) {
        // A half-open test, so adjacent cards never both count as hovered.
        final boolean hover = mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
        NationGuiUtil.drawCard(pose, x, y, w, h, 15911244, hover);
        final java.util.List<FormattedCharSequence> desc = NationGuiUtil.wrap(Component.translatable(map.descKey()), w - 20);

        // The picture is centred across the card, 10 px below its top. Three nested 1-px frames go
        // around it: dark, an accent that lightens on hover, then dark.
        int ix = x + (w - size) / 2;
        int iy = y + 10;
        NationGuiUtil.quads(pose)
                .rect(ix - 3, iy - 3, ix + size + 3, iy + size + 3, -16316404)
                .rect(ix - 2, iy - 2, ix + size + 2, iy + size + 2,
                        hover ? -8054 : -3562969)
                .rect(ix - 1, iy - 1, ix + size + 1, iy + size + 1, -16316404)
                .end();
        NationGuiUtil.drawIcon(pose, map.preview(), ix, iy, size);

        int ty = iy + size + 8;
        GuiComponent.drawCenteredString(pose, font,
                Component.translatable(map.nameKey()).withStyle(s -> s.withBold(true)),
                x + w / 2, ty, -865972);
        ty += 12;
        GuiComponent.drawCenteredString(pose, font,
                Component.translatable("maps.reignofnether.facts", map.players(), map.size() + "×" + map.size()),
                x + w / 2, ty, -6515063);
        ty += 13;

        final int playY = y + h - 26;
        for (FormattedCharSequence line : desc) {
            // Stops once the next 9-px line would come within 4 px of the play button. Lines that
            // don't fit are dropped, not squeezed in.
            if (ty + 9 > playY - 4) break;
            GuiComponent.draw(pose, font, line, x + 10, ty, -1186090);
            ty += 10;
        }

        // The play button is pinned 26 px above the card's bottom, whatever the picture size.
        chips.add(pose, x + 10, playY, w - 20, 20,
                Component.literal("▶ ").append(Component.translatable("maps.reignofnether.play")),
                NationGuiUtil.ChipStyle.PRIMARY, true, mouseX, mouseY, () -> play(map),
                java.util.List.of(Component.translatable("maps.reignofnether.play.tooltip")));
    }

    private void play(RonMaps.MapInfo map) {
        // Any exception from installing or opening is caught. It is logged with the map id, and
        // its message, or toString when the message is null, becomes the status.
        try {
            RonMaps.play(map, this);
        } catch (Exception e) {
            com.britenix.reignofnether.ReignOfNether.LOGGER
                    .error("Couldn't put the map " + map.id() + " among the worlds", e);
            status = I18n.get("maps.reignofnether.failed",
                    e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button, mapped by Compat, goes to the buttons. A hit consumes the event;
        // anything else goes to super.
        if (Compat.oldButton(event.button()) == 0 && chips.click(event.x(), event.y())) return true;
        return super.mouseClicked(event, doubleClick);
    }
}
