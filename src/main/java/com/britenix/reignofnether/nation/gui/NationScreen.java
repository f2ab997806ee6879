/*
 * Builds the client-side nation management screen: one panel with Nation, Diplomacy and Trade
 * tabs. It reads match state from NationClient, TreasuryClient and ResourcesClientEvents, and
 * turns button presses into NationServerboundPacket calls. At the start of each frame
 * extractRenderState clears the chip, field and send-offer registries. The active tab's render
 * method then registers every clickable chip and placed field again, so mouseClicked,
 * mouseScrolled and keyPressed act on the layout of the last drawn frame. tick watches
 * NationClient.version to reload the flag draft and pick the trade partner again when data
 * changes. The static draftFlag, draftDirty and lastTab outlive any one screen instance, and the
 * draft is passed to the flag editor and the founding screen.
 */
package com.britenix.reignofnether.nation.gui;

import com.britenix.reignofnether.compat.Compat;
import com.britenix.reignofnether.compat.GuiComponent;
import com.britenix.reignofnether.nation.DiplomaticStatus;
import com.britenix.reignofnether.nation.Ideology;
import com.britenix.reignofnether.nation.Nation;
import com.britenix.reignofnether.nation.NationClient;
import com.britenix.reignofnether.nation.NationServerboundPacket;
import com.britenix.reignofnether.nation.Proposal;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientEvents;
import com.britenix.reignofnether.treasury.TreasuryClient;
import com.britenix.reignofnether.util.MyRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * The main nation management screen.
 * <p>Three tabs: your <b>Nation</b> (identity, draw flag, ideology),
 * <b>Diplomacy</b> (status cards per rival + incoming proposals that can
 * be accepted or declined right here), and <b>Trade</b> (a partner list beside a
 * focused trade panel with give/ask fields, a tribute section, and the live treasury).
 */
public class NationScreen extends Screen implements NationGuiUtil.AutoScaledScreen {
    /**
     * Declaration order sets the left-to-right order of the tab chips, because the header loops
     * over Tab.values().
     */
    public enum Tab { NATION, DIPLOMACY, TRADE }

    /**
     * Kept across instances: setTab writes it and the no-argument constructor reopens on it, so
     * the screen comes back on the tab last chosen. openTradeWith does not update it.
     */
    private static Tab lastTab = Tab.NATION;
    /** Shared draft of the local flag so the flag editor and the Nation tab stay in sync. */
    static int[] draftFlag = null;
    /**
     * Set when the flag editor hands back a flag, and cleared by saving or reloading. While it is
     * set, init and tick keep draftFlag instead of overwriting it with the live flag, and the
     * Nation tab shows the save and revert chips.
     */
    static boolean draftDirty = false;

    private Tab tab;
    /**
     * Rebuilt every frame: extractRenderState clears it first and each chips.add call refills it
     * with the buttons, hover regions and tooltips that click and tooltip lookups use.
     */
    private final NationGuiUtil.ChipList chips = new NationGuiUtil.ChipList();
    /**
     * Per-frame record of where each EditBox was placed, cleared together with the chips. It
     * answers which field lies under the mouse for clicks, wheel input and tooltips.
     */
    private final NationGuiUtil.Fields fields = new NationGuiUtil.Fields();
    /**
     * The Trade tab stores its send action here only when the current offer can be sent. It is
     * reset to null each frame, so the key shortcut in keyPressed does nothing on other tabs or
     * with an offer that cannot be sent.
     */
    private Runnable sendOffer = null;
    /**
     * Panel rect, computed in init from the screen size.
     */
    private int px, py, pw, ph;
    /**
     * Compared against NationClient.version each tick to detect new nation data.
     */
    private int seenVersion = -1;
    private String statusMsg = "";
    /**
     * Counts down once per tick from the 100 set by setStatus. The message is drawn, and returned
     * by status(), only while this is above zero.
     */
    private int statusTicks = 0;
    /**
     * Time of the last init, used for the slide-in offset in extractRenderState.
     */
    private long openedAt;
    /**
     * Pixel offset of the Diplomacy list, never negative. Its upper bound is clamped in
     * renderDiplomacyTab once the content height is known.
     */
    private int diploScroll = 0;
    /** Owner name of the nation selected in the trade tab's partner list. */
    private String tradeTarget = null;

    // live trade-tab widgets
    private final EditBox[] giveBoxes = new EditBox[4];
    /**
     * Both arrays are indexed food, wood, ore, coins, matching giveOf/askOf and RES_ICONS.
     */
    private final EditBox[] askBoxes = new EditBox[4];
    /**
     * Coins per payment and number of payments for the tribute section; the payment-count box
     * accepts at most two characters.
     */
    private EditBox tributeAmountBox, tributeTimesBox;

    /**
     * Glyphs drawn with MyRenderer.iconStyle, one per resource in food, wood, ore, coins order;
     * index 3 is also used on its own wherever a coin amount is shown.
     */
    private static final String[] RES_ICONS = {"\ue000", "\ue001", "\ue002", "\ue008"};

    /**
     * Opens on whichever tab setTab chose last, or on Nation if none has been chosen yet.
     */
    public NationScreen() { this(lastTab); }

    /**
     * Opens on the given tab without recording it in lastTab.
     */
    public NationScreen(Tab tab) {
        super(Component.translatable("nation.reignofnether.title"));
        this.tab = tab;
    }

    /** Open straight onto the Trade tab with a given nation selected. */
    public static void openTradeWith(String nation) {
        // The target is set before setScreen, so init keeps it as long as NationClient still knows
        // that nation; otherwise init falls back to the first other nation.
        NationScreen s = new NationScreen(Tab.TRADE);
        s.tradeTarget = nation;
        Minecraft.getInstance().gui.setScreen(s);
    }

    /** Copy the live flag into the shared draft. */
    public static void loadDraftFromNation() {
        // Outside a match this returns early and leaves draftFlag unchanged, possibly null. The
        // copy keeps edits to the draft from changing the nation's own flag array.
        Nation own = NationClient.getOwnNation();
        if (own == null) return;
        draftFlag = java.util.Arrays.copyOf(own.flag, own.flag.length);
        draftDirty = false;
    }

    @Override
    public boolean isPauseScreen() { return false; }

    public void resize(int w, int h) { NationGuiUtil.resizeAutoScaled(this, Minecraft.getInstance()); }

    @Override
    protected void init() {
        // The panel is at most 580×380, keeps a 12 px margin on each side in small windows, and is
        // centred. A 400×300 window gives pw 376, ph 276, px 12 and py 12.
        pw = Math.min(580, width - 24);
        ph = Math.min(380, height - 24);
        px = (width - pw) / 2;
        py = (height - ph) / 2;
        openedAt = System.currentTimeMillis();
        // An unsaved draft returned from the flag editor survives init; otherwise the live flag is
        // copied in.
        if (draftFlag == null || !draftDirty) loadDraftFromNation();

        // keep trade-field values across resizes
        String[] giveText = new String[4], askText = new String[4];
        for (int r = 0; r < 4; r++) {
            giveText[r] = giveBoxes[r] == null ? "" : giveBoxes[r].getValue();
            askText[r] = askBoxes[r] == null ? "" : askBoxes[r].getValue();
        }
        // On the first init no boxes exist yet, so give and ask start empty and the tribute
        // defaults to 20 coins × 5 payments.
        String tributeAmt = tributeAmountBox == null ? "20" : tributeAmountBox.getValue();
        String tributeTimes = tributeTimesBox == null ? "5" : tributeTimesBox.getValue();
        // Each init creates and registers new boxes and replaces the old ones in the arrays, so
        // any reference to an earlier box goes stale.
        for (int r = 0; r < 4; r++) giveBoxes[r] = numberBox(6, giveText[r]);
        for (int r = 0; r < 4; r++) askBoxes[r] = numberBox(6, askText[r]);
        tributeAmountBox = numberBox(6, tributeAmt);
        tributeTimesBox = numberBox(2, tributeTimes);

        // Keeps the selected partner only while NationClient still has it; otherwise picks the
        // first other nation, or null when there is none.
        if (tradeTarget == null || NationClient.getNation(tradeTarget) == null)
            tradeTarget = getOtherNations().isEmpty() ? null : getOtherNations().get(0).ownerName;
        // Must come after the boxes are created, since it sets visibility on the new boxes.
        updateWidgetVisibility();
    }

    /**
     * Creates a numeric box limited to maxLen characters, fills it, and registers it as a widget
     * so Screen draws it and routes input to it.
     */
    private EditBox numberBox(int maxLen, String value) {
        EditBox b = NationGuiUtil.numberBox(this.font, maxLen);
        b.setValue(value);
        addRenderableWidget(b);
        return b;
    }

    /** True for any give/ask trade-deal field (sending the offer works from one). */
    private boolean isTradeBox(Object focused) {
        // Compares by identity, so only the current give and ask boxes count. The tribute boxes do
        // not enable the send shortcut.
        for (EditBox b : giveBoxes) if (b == focused) return true;
        for (EditBox b : askBoxes) if (b == focused) return true;
        return false;
    }

    /** Reset the per-resource give/ask fields. */
    private void clearDeal() {
        // Also clears focus, so no field stays active after an offer is sent or cleared.
        for (EditBox b : giveBoxes) b.setValue("");
        for (EditBox b : askBoxes) b.setValue("");
        setFocused(null);
    }

    /** Called from the deal screen after a proposal is sent. */
    void dealSent() {
        // The deal screen calls this so the quick give/ask fields empty once its proposal has gone
        // out.
        clearDeal();
    }

    /** The give/ask amount box for the given resource index (0..3, coins last). */
    public EditBox tradeBox(boolean give, int res) {
        // res follows the food, wood, ore, coins order; an index outside 0..3 throws
        // ArrayIndexOutOfBoundsException.
        return give ? giveBoxes[res] : askBoxes[res];
    }
    /** The on-screen rect of a field, or null if it isn't on screen this frame. */
    public int[] fieldRect(EditBox box) { return fields.rectOf(box); }
    /** The transient status line ("" once it fades). */
    public String status() { return statusTicks > 0 ? statusMsg : ""; }

    /** Focusing a numeric field selects its contents. */
    @Override
    public void setFocused(GuiEventListener listener) {
        // Compared before super.setFocused, which changes getFocused. A field's text is selected
        // only when focus moves to it, not when it is focused again.
        boolean changed = listener != this.getFocused();
        super.setFocused(listener);
        if (changed && listener instanceof EditBox box) NationGuiUtil.selectAll(box);
    }

    private void updateWidgetVisibility() {
        // Coarse visibility: the boxes show only inside a match on the Trade tab. renderTradeTab
        // refines this every frame, hiding the tribute boxes toward hostile partners and all boxes
        // when there are no partners.
        boolean inMatch = NationClient.getOwnNation() != null;
        for (EditBox b : giveBoxes) b.visible = inMatch && this.tab == Tab.TRADE;
        for (EditBox b : askBoxes) b.visible = inMatch && this.tab == Tab.TRADE;
        if (tributeAmountBox != null) {
            tributeAmountBox.visible = inMatch && this.tab == Tab.TRADE;
            tributeTimesBox.visible = inMatch && this.tab == Tab.TRADE;
        }
    }

    /**
     * Called from renderTradeTab on every frame; relies on init having created all the boxes.
     */
    private void setTradeBoxesVisible(boolean deal, boolean tribute) {
        for (EditBox b : giveBoxes) b.visible = deal;
        for (EditBox b : askBoxes) b.visible = deal;
        tributeAmountBox.visible = tribute;
        tributeTimesBox.visible = tribute;
    }

    /**
     * Clears focus so typing cannot go to a box the tab change hides, and records the tab for the
     * next screen that opens.
     */
    private void setTab(Tab t) {
        this.tab = t;
        lastTab = t;
        setFocused(null);
        updateWidgetVisibility();
    }

    @Override
    public void tick() {
        super.tick();
        for (EditBox b : giveBoxes) {}
        for (EditBox b : askBoxes) {}
        if (tributeAmountBox != null) {}
        // A status lasts 100 ticks, five seconds at the usual 20 ticks per second.
        if (statusTicks > 0) statusTicks--;
        // refresh when nation data changes; an unsaved flag draft is kept
        if (seenVersion != NationClient.version) {
            seenVersion = NationClient.version;
            if (!draftDirty) loadDraftFromNation();
            // Same partner fallback as init, so a partner that leaves the match is replaced
            // without reopening the screen.
            if (tradeTarget == null || NationClient.getNation(tradeTarget) == null)
                tradeTarget = getOtherNations().isEmpty() ? null : getOtherNations().get(0).ownerName;
            updateWidgetVisibility();
        }
    }

    /**
     * Restarts the fade even when a message is already showing.
     */
    private void setStatus(String msg) {
        this.statusMsg = msg;
        this.statusTicks = 100;
    }

    /**
     * The local player's name, or an empty string with no player. It separates the player's own
     * nation from the others and serves as the "me" side of status and treasury lookups.
     */
    private static String me() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? "" : mc.player.getName().getString();
    }

    private static List<Nation> getOtherNations() {
        String me = me();
        // Every nation whose owner is not the local player, in NationClient's order. The first
        // entry is the default trade partner.
        return NationClient.getNations().stream().filter(n -> !n.ownerName.equals(me)).toList();
    }

    // lays out a field for this frame so clicks and tooltips can find it
    private void field(GuiGraphicsExtractor g, EditBox box, int x, int y, int w, int h) {
        fields.place(g, box, x, y, w, h);
    }

    // ---------------------------------------------------------------- render

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The three registries are emptied first so the render calls below can rebuild them; chips
        // and fields from the previous frame stop existing here.
        chips.clear();
        fields.clear();
        sendOffer = null;
        // Slide-in: ft runs from 0 to 1 over 160 ms and the offset eases as (1-ft)²·12. That gives
        // 12 px at open, 3 px at 80 ms and 0 from 160 ms on.
        float ft = Math.min(1f, (System.currentTimeMillis() - openedAt) / 160f);
        float o = (1 - ft) * (1 - ft) * 12f;
        // The translation also wraps the widgets drawn by super below, so the edit boxes slide
        // with the panel. The tooltip is drawn after the pop, so it stays at the mouse.
        g.pose().pushMatrix();
        g.pose().translate(0, o);
        NationGuiUtil.drawPanel(g, px, py, pw, ph);

        NationGuiUtil.drawTitleBar(g, px + 4, py + 4, pw - 8, 26);
        Nation own = NationClient.getOwnNation();
        if (own != null) {
            NationGuiUtil.drawNationFlag(g, own, px + 12, py + 9, 24, 16);
            GuiComponent.drawShadow(g, font,
                    Component.literal(own.name).withStyle(s -> s.withBold(true)),
                    px + 44, py + 9, 0xFF000000 | NationGuiUtil.brighten(own.colour, 0.25f));
            GuiComponent.drawShadow(g, font,
                    Component.translatable(own.ideology.getNameKey()),
                    px + 44, py + 19, 0xFF9C9689);
        } else {
            NationGuiUtil.drawHeader(g, I18n.get("nation.reignofnether.title"), px + 12, py + 13);
        }
        // Three 84 px tabs with 3 px gaps end 15 px inside the right edge: tabsX starts at
        // px+pw-12-87·3, that is px+pw-273.
        int tabW = 84;
        int tabsX = px + pw - 12 - (tabW + 3) * 3;
        for (Tab t : Tab.values()) {
            boolean sel = t == this.tab;
            // Only the Diplomacy tab carries a count; two incoming proposals make its label end in
            // " (2)".
            int badge = t == Tab.DIPLOMACY ? NationClient.getIncomingProposals().size() : 0;
            MutableComponent label = Component.translatable("nation.reignofnether.tab." + t.name().toLowerCase());
            if (badge > 0) label = label.append(Component.literal(" (" + badge + ")"));
            // The selected tab starts 2 px higher and is 3 px taller, so its bottom at py+30 sits
            // 1 px below the others. All tabs are disabled outside a match.
            chips.add(g, tabsX, py + (sel ? 9 : 11), tabW, sel ? 21 : 18, label,
                    sel ? NationGuiUtil.ChipStyle.TAB_ACTIVE : NationGuiUtil.ChipStyle.TAB,
                    own != null, mouseX, mouseY, () -> setTab(t), null);
            tabsX += tabW + 3;
        }

        if (own == null) {
            // not part of the match - nations only exist once a match has started
            List<FormattedCharSequence> lines = NationGuiUtil.wrap(
                    Component.translatable("nation.reignofnether.not_in_match_hint"), pw - 60);
            // Centres the wrapped hint vertically: n lines at 12 px span n·12 px, so the block
            // starts n·6 px above the middle.
            int ly = py + ph / 2 - lines.size() * 6;
            for (FormattedCharSequence line : lines) {
                GuiComponent.drawCenteredString(g, font, line, px + pw / 2, ly, 0xFF9C9689);
                ly += 12;
            }
        } else {
            switch (this.tab) {
                case NATION -> renderNationTab(g, mouseX, mouseY, own);
                case DIPLOMACY -> renderDiplomacyTab(g, mouseX, mouseY);
                case TRADE -> renderTradeTab(g, mouseX, mouseY);
            }
        }

        // Alpha stays at 255 while statusTicks is 32 or more, then drops by 8 per tick; 10 ticks
        // left gives alpha 80, and it never goes below 8.
        if (statusTicks > 0 && !statusMsg.isEmpty()) {
            int alpha = Math.max(8, Math.min(255, statusTicks * 8));
            GuiComponent.drawCenteredString(g, font, statusMsg,
                    px + pw / 2, py + ph - 16, (alpha << 24) | 0xF2C94C);
        }

        // Draws the registered EditBoxes after the tab content, so they sit on top of the cards
        // and sections.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.pose().popMatrix();

        // Chip tooltips take precedence; a field's tooltip shows only when no chip claims the
        // point.
        List<Component> chipTip = chips.getTooltip(mouseX, mouseY);
        if (chipTip == null) chipTip = fields.tooltipAt(mouseX, mouseY);
        if (chipTip != null)
            GuiComponent.tooltip(g, Minecraft.getInstance().font, chipTip, mouseX, mouseY);
    }

    // ----------------------------------------------------------------- NATION

    private void renderNationTab(GuiGraphicsExtractor g, int mouseX, int mouseY, Nation own) {
        // The left column (162 px) holds the flag; the right column fills the rest after a 16 px
        // gap.
        int top = py + 40;
        int leftX = px + 14;
        int leftW = 162;
        int rightX = leftX + leftW + 16;
        int rightW = px + pw - 14 - rightX;

        NationGuiUtil.drawSection(g, leftX - 4, top - 4, leftW + 8, ph - 58);
        NationGuiUtil.drawHeaderRule(g, I18n.get("nation.reignofnether.flag"), leftX, top, leftW);
        int fw = 150, fh = 100;
        // Centres the 150 px flag in the 162 px column, 6 px in from the left.
        int fx = leftX + (leftW - fw) / 2;
        NationGuiUtil.drawFlagPixels(g, draftFlag, fx, top + 16, fw, fh, true);
        // The editor receives the draft and hands its result back through the callback. The
        // callback marks the draft dirty, so init and tick keep it when the screen returns.
        chips.add(g, fx, top + 124, fw, 18,
                Component.translatable("nation.reignofnether.draw_flag"), NationGuiUtil.ChipStyle.GOLD,
                true, mouseX, mouseY, () -> minecraft.gui.setScreen(new FlagEditorScreen(this, draftFlag,
                own.colour, f -> { draftFlag = f; draftDirty = true; })),
                List.of(Component.translatable("nation.reignofnether.draw_flag.tooltip")));
        // Save and revert split the flag width into two 73 px chips with a 4 px gap. Revert
        // reloads the live flag and clears the dirty mark.
        if (draftDirty) {
            chips.add(g, fx, top + 146, fw / 2 - 2, 18,
                    Component.literal("✔ ").append(Component.translatable("nation.reignofnether.save_flag")),
                    NationGuiUtil.ChipStyle.PRIMARY, true, mouseX, mouseY, this::saveFlag, null);
            chips.add(g, fx + fw / 2 + 2, top + 146, fw / 2 - 2, 18,
                    Component.translatable("nation.reignofnether.revert"), NationGuiUtil.ChipStyle.NORMAL,
                    true, mouseX, mouseY, NationScreen::loadDraftFromNation, null);
            GuiComponent.drawShadow(g, font, "✎ " + I18n.get("nation.reignofnether.unsaved"), fx, top + 170, 0xFFF2C94C);
        }

        // Once the nation has chosen its identity, the name and government rows show a lock
        // instead of the choose button.
        boolean chosen = own.customised;
        NationGuiUtil.drawHeaderRule(g, I18n.get("nation.reignofnether.name"), rightX, top, rightW);
        NationGuiUtil.drawCard(g, rightX, top + 13, rightW, 22, own.colour, false);
        GuiComponent.drawShadow(g, font,
                Component.literal(own.name).withStyle(s -> s.withBold(true)),
                rightX + 10, top + 20, 0xFF000000 | NationGuiUtil.brighten(own.colour, 0.3f));
        if (chosen) {
            drawLock(g, rightX + rightW - 14, top + 18);
        } else {
            // The button takes at most half the row and never more than 176 px, aligned right
            // inside the card.
            int bw = Math.min(rightW / 2, 176);
            chips.add(g, rightX + rightW - bw - 3, top + 16, bw, 16,
                    Component.translatable("nation.reignofnether.choose_identity"), NationGuiUtil.ChipStyle.PRIMARY,
                    true, mouseX, mouseY, () -> minecraft.gui.setScreen(
                            new NationFoundingScreen(null, null).startingFrom(draftFlag)),
                    List.of(Component.translatable("nation.reignofnether.choose_identity.tooltip")));
        }

        NationGuiUtil.drawHeaderRule(g, I18n.get("nation.reignofnether.government"), rightX, top + 46, rightW);
        Ideology id = own.ideology;
        List<FormattedCharSequence> idDesc = NationGuiUtil.wrap(
                Component.translatable(id.getDescKey()), rightW - 44);
        // The card grows with the wrapped description. One line gives 18+10+6 = 34, raised to the
        // 40 minimum; three lines give 54.
        int ch = Math.max(40, 18 + idDesc.size() * 10 + 6);
        NationGuiUtil.drawCard(g, rightX, top + 59, rightW, ch, id.colour, false);
        NationGuiUtil.drawIconSlot(g, id.icon, rightX + 11, top + 67, 16);
        GuiComponent.drawShadow(g, font,
                Component.translatable(id.getNameKey()).withStyle(s -> s.withBold(true)),
                rightX + 36, top + 65, 0xFF000000 | id.colour);
        int ly = top + 77;
        for (FormattedCharSequence line : idDesc) {
            GuiComponent.draw(g, font, line, rightX + 36, ly, 0xFFEDE6D6);
            ly += 10;
        }
        if (chosen) drawLock(g, rightX + rightW - 14, top + 64);

        // The notes start 10 px below the ideology card, whatever height it took.
        int iy = top + 59 + ch + 10;
        for (FormattedCharSequence line : NationGuiUtil.wrap(Component.translatable(
                chosen ? "nation.reignofnether.identity_locked_note"
                        : "nation.reignofnether.identity_unset_note"), rightW)) {
            GuiComponent.draw(g, font, line, rightX, iy, 0xFF9C9689);
            iy += 10;
        }
        iy += 8;
        NationGuiUtil.drawIconSlot(g, NationGuiUtil.getFactionIcon(own.faction), rightX + 2, iy, 12);
        GuiComponent.draw(g, font,
                I18n.get("nation.reignofnether.faction." + own.faction.name().toLowerCase()),
                rightX + 20, iy + 2, 0xFF9C9689);
    }

    /**
     * Paints the lock from filled rects and registers a tooltip-only hover region slightly larger
     * than the drawing.
     */
    private void drawLock(GuiGraphicsExtractor g, int x, int y) {
        NationGuiUtil.Quads q = NationGuiUtil.quads(g);
        q.rect(x + 1, y, x + 7, y + 1, 0xFF8A6A1A);
        q.rect(x, y + 1, x + 1, y + 4, 0xFF8A6A1A);
        q.rect(x + 7, y + 1, x + 8, y + 4, 0xFF8A6A1A);
        q.rect(x - 1, y + 4, x + 9, y + 11, 0xFFF2C94C);
        q.rect(x + 3, y + 6, x + 5, y + 9, 0xFF07080C);
        q.end();
        chips.addInvisible(x - 2, y - 1, 12, 13, false, null,
                List.of(Component.translatable("nation.reignofnether.identity_locked")));
    }

    private void saveFlag() {
        Nation n = NationClient.getOwnNation();
        if (n == null) return;
        // a nation without a chosen identity goes through the founding screen instead
        if (!n.customised) {
            minecraft.gui.setScreen(new NationFoundingScreen(null, null).startingFrom(draftFlag));
            return;
        }
        // Resends the current name, colour and ideology with only the flag changed. The dirty mark
        // clears at once, without waiting for any reply.
        NationServerboundPacket.updateNation(n.name, n.colour, n.ideology, draftFlag);
        draftDirty = false;
        setStatus("✔ " + I18n.get("nation.reignofnether.saved"));
    }

    // -------------------------------------------------------------- DIPLOMACY

    private void renderDiplomacyTab(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // The list is clipped to top..bottom and scrolled by diploScroll, with everything laid out
        // from y = top - diploScroll downward.
        int x = px + 12;
        int w = pw - 30;
        int top = py + 38;
        int bottom = py + ph - 10;

        List<Proposal> incoming = NationClient.getIncomingProposals();
        List<Nation> others = getOtherNations();

        // The scissor clips drawing only, so buttons are added just for rows near the visible
        // band; the onscreen checks below do this.
        g.enableScissor(x, top, x + w + 6, bottom);
        int y = top - diploScroll;

        if (!incoming.isEmpty()) {
            NationGuiUtil.drawHeaderRule(g, I18n.get("diplomacy.reignofnether.incoming"), x + 2, y + 2, w);
            y += 16;
            for (Proposal p : incoming) {
                // Incoming cards are 28 px tall on a 32 px pitch.
                NationGuiUtil.drawCard(g, x, y, w, 28, 0xF2C94C, true);
                NationGuiUtil.drawNationFlag(g, NationClient.getNation(p.from), x + 10, y + 7, 21, 14);
                // Proposals with assets or text get an extra letter button, so the description
                // narrows by 40 px and the timer moves 38 px left.
                boolean letter = p.hasAssets() || p.hasText();
                List<FormattedCharSequence> desc = NationGuiUtil.wrap(
                        describeProposal(p, true), w - (letter ? 260 : 220));
                // At most two wrapped lines are shown: a single line is centred at y+10, two lines
                // sit at y+5 and y+15.
                if (!desc.isEmpty())
                    GuiComponent.drawShadow(g, font, desc.get(0), x + 38, y + (desc.size() > 1 ? 5 : 10), 0xFFEDE6D6);
                if (desc.size() > 1)
                    GuiComponent.drawShadow(g, font, desc.get(1), x + 38, y + 15, 0xFFEDE6D6);
                // Whole seconds rounded down; 39 ticks left shows 1s.
                GuiComponent.draw(g, font, "⌛ " + p.ticksLeft / 20 + "s", x + w - (letter ? 222 : 184), y + 10, 0xFF9C9689);
                // Copied into a local so the button callbacks send this proposal's id.
                int proposalId = p.id;
                // Cards up to 20 px past either edge still get buttons, so partly visible cards
                // stay usable.
                boolean onscreen = y + 4 > top - 20 && y + 20 < bottom + 20;
                if (letter && onscreen)
                    chips.add(g, x + w - 182, y + 5, 32, 18, Component.literal("✉"), NationGuiUtil.ChipStyle.GOLD,
                            true, mouseX, mouseY, () -> minecraft.gui.setScreen(new DealScreen(this, p)),
                            List.of(Component.translatable("deal.reignofnether.open_letter")));
                if (onscreen) {
                    chips.add(g, x + w - 146, y + 5, 68, 18,
                            Component.literal("✔ ").append(Component.translatable("diplomacy.reignofnether.accept")),
                            NationGuiUtil.ChipStyle.PRIMARY, true, mouseX, mouseY,
                            () -> NationServerboundPacket.respond(proposalId, true), null);
                    chips.add(g, x + w - 74, y + 5, 68, 18,
                            Component.literal("✖ ").append(Component.translatable("diplomacy.reignofnether.decline")),
                            NationGuiUtil.ChipStyle.DANGER, true, mouseX, mouseY,
                            () -> NationServerboundPacket.respond(proposalId, false), null);
                }
                y += 32;
            }
            // Extra gap before the nations header, added only when incoming proposals were listed.
            y += 6;
        }

        NationGuiUtil.drawHeaderRule(g, I18n.get("diplomacy.reignofnether.nations"), x + 2, y + 2, w);
        y += 16;
        if (others.isEmpty()) {
            GuiComponent.draw(g, font, I18n.get("diplomacy.reignofnether.no_nations"), x + 6, y + 6, 0xFF9C9689);
            y += 20;
        }
        String me = me();
        int rowH = 44;
        for (Nation n : others) {
            // Status is looked up from the local player toward each owner.
            DiplomaticStatus st = NationClient.getStatus(me, n.ownerName);
            NationGuiUtil.drawCard(g, x, y, w, rowH - 4, n.colour, false);
            NationGuiUtil.drawNationFlag(g, n, x + 11, y + 8, 36, 24);
            GuiComponent.drawShadow(g, font,
                    Component.literal(n.name).withStyle(s -> s.withBold(true)),
                    x + 56, y + 7, 0xFF000000 | NationGuiUtil.brighten(n.colour, 0.3f));
            NationGuiUtil.drawIcon(g, NationGuiUtil.getFactionIcon(n.faction), x + 56, y + 20, 12);
            // Bot-run nations get a suffix after the owner name.
            String sub = n.ownerName + (n.isBot ? " (" + I18n.get("diplomacy.reignofnether.bot") + ")" : "");
            GuiComponent.draw(g, font, sub, x + 72, y + 22, 0xFF9C9689);
            // The ideology icon follows the owner label, so its x depends on the drawn width of
            // the name and any bot suffix.
            int ideoX = x + 72 + this.font.width(sub) + 6;
            NationGuiUtil.drawIcon(g, n.ideology.icon, ideoX, y + 20, 12);
            chips.addInvisible(ideoX, y + 20, 12, 12, false, null,
                    List.of(Component.translatable(n.ideology.getNameKey())
                            .withStyle(Style.EMPTY.withColor(n.ideology.colour))));
            // The 70 px badge starts at w-262 and ends 8 px before the actions column at w-184.
            int bx = x + w - 262;
            NationGuiUtil.drawBadge(g, bx, y + 12, 70, 16, st.colour,
                    Component.translatable(st.getNameKey()).withStyle(s -> s.withBold(true)));
            chips.addInvisible(bx, y + 12, 70, 16, false, null,
                    List.of(Component.translatable(st.getNameKey() + ".tooltip")));
            // an incident marker while neutral and either side has provoked the other
            if (st == DiplomaticStatus.NEUTRAL
                    && (NationClient.isProvokedBy(me, n.ownerName) || NationClient.isProvokedBy(n.ownerName, me)))
                GuiComponent.drawCenteredString(g, font, "⚠ " + I18n.get("diplomacy.reignofnether.incident_short"),
                        bx + 35, y + 30, 0xFFFF9A3C);

            // Action buttons are added only for rows near the visible band, with 30 px of slack
            // above and 20 px below.
            if (y + 4 > top - 30 && y + 30 < bottom + 20)
                renderDiplomacyActions(g, mouseX, mouseY, n, st, x + w - 184, y + 3);
            y += rowH;
        }

        g.disableScissor();
        // Adding diploScroll back gives the full content height whatever the scroll. With ph 380
        // the view is 332 px; 500 px of content gives maxScroll 168, a 220 px thumb (332·332/500)
        // and 112 px of thumb travel.
        int contentH = y + diploScroll - top;
        int maxScroll = Math.max(0, contentH - (bottom - top));
        // Clamped only here because the content height is known only after layout. The frame just
        // drawn still used the larger offset from mouseScrolled.
        if (diploScroll > maxScroll) diploScroll = maxScroll;
        if (maxScroll > 0) {
            int sx = px + pw - 12;
            int barH = Math.max(20, (bottom - top) * (bottom - top) / contentH);
            int barY = top + (int) ((bottom - top - barH) * ((float) diploScroll / maxScroll));
            NationGuiUtil.quads(g).rect(sx, top, sx + 3, bottom, 0x50000000)
                    .grad(sx, barY, sx + 3, barY + barH, 0xFFFFE9A0, 0xFF8A6A1A).end();
        }
    }

    private void renderDiplomacyActions(GuiGraphicsExtractor g, int mouseX, int mouseY, Nation n,
                                        DiplomaticStatus st, int ax, int ay) {
        // Two 88 px buttons and a 4 px gap make the 180 px full width used by single-button rows.
        String name = n.ownerName;
        int bw = 88;
        int full = bw * 2 + 4;
        switch (st) {
            case NEUTRAL -> {
                boolean peaceAsked = NationClient.hasPendingProposalTo(name, Proposal.Type.PEACE);
                boolean allyAsked = NationClient.hasPendingProposalTo(name, Proposal.Type.ALLIANCE);
                // Three buttons share 180 px with two 4 px gaps. thirds = 172/3 = 57, and the war
                // button takes 180 - 122 = 58, absorbing the remainder.
                int thirds = (full - 8) / 3;
                // Each proposal button is disabled and relabelled as waiting while a proposal of
                // that type to this nation is pending, so this screen cannot send a second one.
                chips.add(g, ax, ay, thirds, 16,
                        Component.literal("☮ ").append(Component.translatable(peaceAsked
                                ? "diplomacy.reignofnether.waiting" : "diplomacy.reignofnether.propose_treaty")),
                        NationGuiUtil.ChipStyle.GOLD, !peaceAsked, mouseX, mouseY,
                        () -> NationServerboundPacket.propose(Proposal.Type.PEACE, name, 0, 0, 0, 0, 0, 0),
                        List.of(Component.translatable("diplomacy.reignofnether.propose_treaty.tooltip")));
                chips.add(g, ax + thirds + 4, ay, thirds, 16,
                        Component.literal("⚑ ").append(Component.translatable(allyAsked
                                ? "diplomacy.reignofnether.waiting" : "diplomacy.reignofnether.alliance_short")),
                        NationGuiUtil.ChipStyle.PRIMARY, !allyAsked, mouseX, mouseY,
                        () -> NationServerboundPacket.propose(Proposal.Type.ALLIANCE, name, 0, 0, 0, 0, 0, 0),
                        List.of(Component.translatable("diplomacy.reignofnether.propose_alliance.tooltip")));
                int wx = ax + (thirds + 4) * 2;
                // War is never declared straight from here; it goes through ConfirmWarScreen
                // first.
                chips.add(g, wx, ay, full - (thirds + 4) * 2, 16,
                        Component.literal("⚔ ").append(Component.translatable("diplomacy.reignofnether.war_short")),
                        NationGuiUtil.ChipStyle.DANGER, true, mouseX, mouseY,
                        () -> minecraft.gui.setScreen(new ConfirmWarScreen(this, name, false)),
                        List.of(Component.translatable("diplomacy.reignofnether.declare_war.tooltip")));
                // Switches to the Trade tab with this nation already selected; the same row
                // appears for alliance and treaty status.
                chips.add(g, ax, ay + 18, full, 16,
                        Component.literal("⚖ ").append(Component.translatable("diplomacy.reignofnether.trade")),
                        NationGuiUtil.ChipStyle.NORMAL, true, mouseX, mouseY,
                        () -> { tradeTarget = name; setTab(Tab.TRADE); }, null);
            }
            case ALLIANCE -> {
                chips.add(g, ax, ay, full, 16,
                        Component.translatable("diplomacy.reignofnether.break_alliance"),
                        NationGuiUtil.ChipStyle.DANGER, true, mouseX, mouseY,
                        () -> NationServerboundPacket.breakAlliance(name),
                        List.of(Component.translatable("diplomacy.reignofnether.break_alliance.tooltip")));
                chips.add(g, ax, ay + 18, full, 16,
                        Component.literal("⚖ ").append(Component.translatable("diplomacy.reignofnether.trade")),
                        NationGuiUtil.ChipStyle.NORMAL, true, mouseX, mouseY,
                        () -> { tradeTarget = name; setTab(Tab.TRADE); }, null);
            }
            case PEACE -> {
                boolean allyAsked = NationClient.hasPendingProposalTo(name, Proposal.Type.ALLIANCE);
                chips.add(g, ax, ay, bw, 16,
                        Component.literal("⚑ ").append(Component.translatable(allyAsked
                                ? "diplomacy.reignofnether.waiting" : "diplomacy.reignofnether.propose_alliance")),
                        NationGuiUtil.ChipStyle.PRIMARY, !allyAsked, mouseX, mouseY,
                        () -> NationServerboundPacket.propose(Proposal.Type.ALLIANCE, name, 0, 0, 0, 0, 0, 0),
                        List.of(Component.translatable("diplomacy.reignofnether.propose_alliance.tooltip")));
                // Under a treaty, the war tooltip gets an extra warning line.
                java.util.ArrayList<Component> warTip = new java.util.ArrayList<>();
                warTip.add(Component.translatable("diplomacy.reignofnether.declare_war.tooltip"));
                warTip.add(Component.translatable("diplomacy.reignofnether.confirm_war.treaty_warning")
                        .withStyle(Style.EMPTY.withColor(0xFFD34D)));
                chips.add(g, ax + bw + 4, ay, bw, 16,
                        Component.literal("⚔ ").append(Component.translatable("diplomacy.reignofnether.declare_war")),
                        NationGuiUtil.ChipStyle.DANGER, true, mouseX, mouseY,
                        () -> minecraft.gui.setScreen(new ConfirmWarScreen(this, name, false)), warTip);
                chips.add(g, ax, ay + 18, full, 16,
                        Component.literal("⚖ ").append(Component.translatable("diplomacy.reignofnether.trade")),
                        NationGuiUtil.ChipStyle.NORMAL, true, mouseX, mouseY,
                        () -> { tradeTarget = name; setTab(Tab.TRADE); }, null);
            }
            case WAR -> {
                boolean peaceAsked = NationClient.hasPendingProposalTo(name, Proposal.Type.PEACE);
                boolean allyAsked = NationClient.hasPendingProposalTo(name, Proposal.Type.ALLIANCE);
                chips.add(g, ax, ay, bw, 16,
                        Component.literal("☮ ").append(Component.translatable(peaceAsked
                                ? "diplomacy.reignofnether.waiting" : "diplomacy.reignofnether.propose_peace")),
                        NationGuiUtil.ChipStyle.GOLD, !peaceAsked, mouseX, mouseY,
                        () -> NationServerboundPacket.propose(Proposal.Type.PEACE, name, 0, 0, 0, 0, 0, 0),
                        List.of(Component.translatable("diplomacy.reignofnether.propose_peace.tooltip")));
                chips.add(g, ax + bw + 4, ay, bw, 16,
                        Component.literal("⚑ ").append(Component.translatable(allyAsked
                                ? "diplomacy.reignofnether.waiting" : "diplomacy.reignofnether.propose_alliance")),
                        NationGuiUtil.ChipStyle.PRIMARY, !allyAsked, mouseX, mouseY,
                        () -> NationServerboundPacket.propose(Proposal.Type.ALLIANCE, name, 0, 0, 0, 0, 0, 0),
                        List.of(Component.translatable("diplomacy.reignofnether.propose_alliance.tooltip")));
                // At war, the trade row is replaced by a letter opened in DealScreen with all give
                // and ask amounts at zero.
                chips.add(g, ax, ay + 18, full, 16,
                        Component.literal("✉ ").append(Component.translatable("deal.reignofnether.write_terms")),
                        NationGuiUtil.ChipStyle.DANGER, true, mouseX, mouseY,
                        () -> minecraft.gui.setScreen(new DealScreen(this, name, new int[4], new int[4])),
                        List.of(Component.translatable("deal.reignofnether.write_terms.tooltip")));
            }
        }
    }

    /** Description of a proposal, with a hint that it carries full terms if it does. */
    private Component describeProposal(Proposal p, boolean incoming) {
        // Plain proposals return the base text as it is. Otherwise the base is copied before
        // anything is appended, so the component from describeBase is left unchanged.
        Component base = describeBase(p, incoming);
        if (!p.hasAssets() && !p.hasText()) return base;
        MutableComponent c = base.copy();
        // The asset hint counts buildings by array length and units through Proposal.unitCount,
        // summed over both sides.
        if (p.hasAssets())
            c.append(Component.translatable("deal.reignofnether.has_assets",
                            p.giveBuildings.length + p.askBuildings.length,
                            Proposal.unitCount(p.giveUnits) + Proposal.unitCount(p.askUnits))
                    .withStyle(Style.EMPTY.withColor(0xF2C94C)));
        if (p.hasText())
            c.append(Component.literal(" ✉").withStyle(Style.EMPTY.withColor(0xE8D9B0)));
        return c;
    }

    private Component describeBase(Proposal p, boolean incoming) {
        // Names the other party: the sender for incoming proposals, the recipient for outgoing
        // ones.
        String other = NationClient.getDisplayName(incoming ? p.from : p.to);
        return switch (p.type) {
            case PEACE -> describePeace(p, incoming, other);
            case ALLIANCE -> Component.translatable(incoming
                    ? "diplomacy.reignofnether.desc.alliance_in" : "diplomacy.reignofnether.desc.alliance_out", other);
            case TRADE -> Component.translatable(
                    incoming ? (p.isGift() ? "diplomacy.reignofnether.desc.gift_in" : "diplomacy.reignofnether.desc.trade_in")
                             : (p.isGift() ? "diplomacy.reignofnether.desc.gift_out" : "diplomacy.reignofnether.desc.trade_out"),
                    other, resText(giveOf(p)), resText(askOf(p)));
            // Tribute text shows the coin amount per payment and the number of payments.
            case TRIBUTE -> Component.translatable(
                    incoming ? (p.isTributeOffer() ? "diplomacy.reignofnether.desc.tribute_offer_in" : "diplomacy.reignofnether.desc.tribute_demand_in")
                             : (p.isTributeOffer() ? "diplomacy.reignofnether.desc.tribute_offer_out" : "diplomacy.reignofnether.desc.tribute_demand_out"),
                    other, res(RES_ICONS[3], p.getTributeAmount()), p.payments);
        };
    }

    /** A treaty, spelled out when it carries terms. */
    private Component describePeace(Proposal p, boolean incoming, String other) {
        // Spelled-out terms need both the payment flag and a non-zero total over all eight
        // amounts; otherwise the plain peace wording is used.
        if (p.hasPayment() && giveOf(p)[0] + giveOf(p)[1] + giveOf(p)[2] + giveOf(p)[3]
                + askOf(p)[0] + askOf(p)[1] + askOf(p)[2] + askOf(p)[3] != 0)
            return Component.translatable(incoming
                            ? "diplomacy.reignofnether.desc.peace_terms_in" : "diplomacy.reignofnether.desc.peace_terms_out",
                    other, resText(giveOf(p)), resText(askOf(p)));
        return Component.translatable(incoming
                ? "diplomacy.reignofnether.desc.peace_in" : "diplomacy.reignofnether.desc.peace_out", other);
    }

    /**
     * Fixed order food, wood, ore, coins, matching the trade boxes and RES_ICONS.
     */
    private static int[] giveOf(Proposal p) { return new int[]{p.giveFood, p.giveWood, p.giveOre, p.giveCoins}; }
    private static int[] askOf(Proposal p) { return new int[]{p.askFood, p.askWood, p.askOre, p.askCoins}; }

    /** Icon-and-amount text for each non-zero resource, or "nothing" when empty. */
    private static Component resText(int[] amounts) {
        MutableComponent c = Component.empty();
        boolean any = false;
        // Only positive amounts are listed: {5, 0, 0, 12} gives the first and last icons with 5
        // and 12, while all zero or negative amounts give the "nothing" text.
        for (int i = 0; i < 4; i++)
            if (amounts[i] > 0) {
                c.append(res(RES_ICONS[i], amounts[i]));
                any = true;
            }
        return any ? c : Component.translatable("diplomacy.reignofnether.nothing");
    }

    private static Component res(String icon, int amount) {
        // Two trailing spaces separate consecutive amounts when several are appended.
        return Component.literal(icon + " " + amount + "  ").withStyle(MyRenderer.iconStyle);
    }

    // ------------------------------------------------------------------ TRADE

    private void renderTradeTab(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // The partner list takes 190 px on the left and the deal panel fills the rest after a 16
        // px gap. With pw 580, panelX is px+220 and panelW is 346.
        int top = py + 40;
        int secH = ph - 58;
        int listX = px + 14;
        int listW = 190;
        int panelX = listX + listW + 16;
        int panelW = px + pw - 14 - panelX;
        String me = me();
        Resources myRes = ResourcesClientEvents.getOwnResources();

        List<Nation> others = getOtherNations();
        NationGuiUtil.drawSection(g, listX - 4, top - 4, listW + 8, secH);
        NationGuiUtil.drawHeaderRule(g, I18n.get("trade.reignofnether.partners"), listX, top, listW);
        // With no partners, every trade box is hidden and the deal panel is skipped.
        if (others.isEmpty()) {
            int ly = top + 18;
            for (FormattedCharSequence line : NationGuiUtil.wrap(
                    Component.translatable("trade.reignofnether.no_partners"), listW)) {
                GuiComponent.draw(g, font, line, listX, ly, 0xFF9C9689);
                ly += 10;
            }
            setTradeBoxesVisible(false, false);
            return;
        }
        // Checked again every frame, since the partner can disappear between ticks.
        if (tradeTarget == null || NationClient.getNation(tradeTarget) == null)
            tradeTarget = others.get(0).ownerName;
        int ly = top + 16;
        for (Nation n : others) {
            // Rows are 24 px tall on a 27 px pitch; a row that would cross the section's bottom
            // ends the list, which does not scroll.
            if (ly + 26 > top + secH - 8) break;
            DiplomaticStatus st = NationClient.getStatus(me, n.ownerName);
            boolean sel = n.ownerName.equals(tradeTarget);
            boolean hover = mouseX >= listX && mouseY >= ly && mouseX < listX + listW && mouseY < ly + 24;
            NationGuiUtil.drawCard(g, listX, ly, listW, 24, n.colour, sel || hover);
            if (sel) NationGuiUtil.quads(g).outline(listX, ly, listW, 24, 0xFFF2C94C).end();
            NationGuiUtil.drawNationFlag(g, n, listX + 9, ly + 5, 21, 14);
            String short_ = n.name;
            // Each pass cuts two characters and appends an ellipsis. After the first pass this
            // removes the previous ellipsis plus one real character, until the name fits 146 px or
            // is down to three characters.
            while (font.width(short_) > listW - 44 && short_.length() > 3)
                short_ = short_.substring(0, short_.length() - 2) + "…";
            String ShortF = short_;
            GuiComponent.drawShadow(g, font,
                    Component.literal(ShortF).withStyle(s -> s.withBold(true)),
                    listX + 36, ly + 3, 0xFF000000 | NationGuiUtil.brighten(n.colour, 0.3f));
            // Hostile partners are labelled as under embargo instead of with their status name.
            Component statusLine = st.isHostile()
                    ? Component.literal("⚔ ").append(Component.translatable("diplomacy.reignofnether.trade_embargo"))
                    : Component.translatable(st.getNameKey());
            GuiComponent.draw(g, font, statusLine, listX + 36, ly + 13, 0xFF000000 | Nation.shade(st.colour, 0.9f));
            String partnerName = n.ownerName;
            // The whole row is an invisible clickable region that selects this partner.
            chips.addInvisible(listX, ly, listW, 24, true, () -> tradeTarget = partnerName, null);
            ly += 27;
        }

        // ------- trade panel for the selected nation -------
        Nation target = NationClient.getNation(tradeTarget);
        DiplomaticStatus st = NationClient.getStatus(me, target.ownerName);
        NationGuiUtil.drawSection(g, panelX - 4, top - 4, panelW + 8, secH);
        NationGuiUtil.drawHeaderRule(g, I18n.get("trade.reignofnether.deal_with", target.name), panelX, top, panelW);

        String tl = I18n.get("trade.reignofnether.treasury");
        GuiComponent.draw(g, font, tl, panelX, top + 17, 0xFF9C9689);
        // Coins come from TreasuryClient and the other three amounts from the resources snapshot;
        // the balance is not drawn at all when there is no snapshot.
        int coins = TreasuryClient.getCoins(me);
        if (myRes != null) {
            Component bal = Component.empty()
                    .append(res(RES_ICONS[0], myRes.food)).append(res(RES_ICONS[1], myRes.wood))
                    .append(res(RES_ICONS[2], myRes.ore)).append(res(RES_ICONS[3], coins));
            GuiComponent.drawShadow(g, font, bal, panelX + font.width(tl) + 6, top + 17, 0xFFEDE6D6);
        }

        String targetName = target.ownerName;
        boolean hostile = st.isHostile();
        int ry = top + 34;

        // Toward a hostile partner, a card explains that only peace terms can be sent, and the
        // fields move 36 px down.
        if (hostile) {
            NationGuiUtil.drawCard(g, panelX, ry, panelW, 30, 0xE0524F, false);
            List<FormattedCharSequence> hint = NationGuiUtil.wrap(Component.literal("⚔ ")
                    .append(Component.translatable("trade.reignofnether.peace_terms_hint")), panelW - 20);
            int hy = ry + (30 - hint.size() * 10) / 2 + 1;
            for (FormattedCharSequence line : hint) {
                GuiComponent.drawShadow(g, font, line, panelX + 12, hy, 0xFFEDE6D6);
                hy += 10;
            }
            ry += 36;
        }

        // give/ask fields, one resource per row
        setTradeBoxesVisible(true, !hostile);
        // Two columns with a 12 px gap; with panelW 346 each is 167 px, and the ask column starts
        // 179 px in.
        int colW = (panelW - 12) / 2;
        int giveX = panelX, askX = panelX + colW + 12;
        // Amounts are parsed from the boxes again every frame, so the buttons below always match
        // what is typed.
        int[] give = {NationScreen.parse(giveBoxes[0]), NationScreen.parse(giveBoxes[1]),
                NationScreen.parse(giveBoxes[2]), NationScreen.parse(giveBoxes[3])};
        int[] ask = {NationScreen.parse(askBoxes[0]), NationScreen.parse(askBoxes[1]),
                NationScreen.parse(askBoxes[2]), NationScreen.parse(askBoxes[3])};
        // Without a resources snapshot there is no cap: no field is flagged and the offer counts
        // as affordable, but the give-all cap is 0 and those chips stay disabled.
        int[] have = myRes == null ? null : new int[]{myRes.food, myRes.wood, myRes.ore, coins};
        List<Component> fieldTip = List.of(Component.translatable("trade.reignofnether.fields_hint"));
        GuiComponent.drawShadow(g, font, Component.literal("⬆ ").append(Component.translatable("trade.reignofnether.you_give")),
                giveX, ry, 0xFFE8B65A);
        chips.addInvisible(giveX, ry - 1, colW - 18, 10, false, null, fieldTip);
        GuiComponent.drawShadow(g, font, Component.literal("⬇ ").append(Component.translatable("trade.reignofnether.you_ask")),
                askX, ry, 0xFF7ED37E);
        chips.addInvisible(askX, ry - 1, colW - 18, 10, false, null, fieldTip);
        // The clear chip appears only once any give or ask amount is above zero.
        boolean anyAmount = Arrays.stream(give).sum() + Arrays.stream(ask).sum() > 0;
        if (anyAmount)
            chips.add(g, askX + colW - 14, ry - 2, 14, 11, Component.literal("✖"),
                    NationGuiUtil.ChipStyle.NORMAL, true, mouseX, mouseY, this::clearDeal,
                    List.of(Component.translatable("trade.reignofnether.clear")));
        int rowH = 21, allW = 26;
        for (int r = 0; r < 4; r++) {
            // Rows sit 13 px below the column headers on a 21 px pitch, so resource r is at
            // ry+13+21r.
            int fy = ry + 13 + r * rowH;
            int cap = have == null ? 0 : have[r];
            boolean over = have != null && give[r] > cap;
            GuiComponent.draw(g, font, Component.literal(RES_ICONS[r]).withStyle(MyRenderer.iconStyle), giveX, fy + 5, 0xFFFFFFFF);
            // A give amount above the current stock marks the field and adds a tooltip stating the
            // available amount.
            fields.place(g, giveBoxes[r], giveX + 12, fy, colW - 12, 18, over,
                    over ? List.of(Component.translatable("trade.reignofnether.not_enough", cap).withStyle(Style.EMPTY.withColor(0xFF7777))) : null);
            // Narrowed after placement to leave room for the give-all chip on the right; with colW
            // 167 the box is 119 px wide.
            giveBoxes[r].setWidth(colW - 12 - 8 - allW - 2);
            // Per-row copies for the lambda; the give-all chip fills in the stock captured on this
            // frame.
            int rr = r;
            List<Component> allTip = new java.util.ArrayList<>();
            allTip.add(Component.translatable("trade.reignofnether.give_all.tooltip", cap));
            chips.add(g, giveX + colW - allW - 3, fy + 3, allW, 12,
                    Component.translatable("trade.reignofnether.give_all"), NationGuiUtil.ChipStyle.NORMAL, cap > 0,
                    mouseX, mouseY, () -> { giveBoxes[rr].setValue(String.valueOf(cap)); setFocused(null); }, allTip);
            GuiComponent.draw(g, font, Component.literal(RES_ICONS[r]).withStyle(MyRenderer.iconStyle), askX, fy + 5, 0xFFFFFFFF);
            field(g, askBoxes[r], askX + 12, fy, colW - 12, 18);
        }

        // All four give amounts must be covered by stock; ask amounts are not checked.
        boolean affordable = have == null || (have[0] >= give[0] && have[1] >= give[1]
                && have[2] >= give[2] && have[3] >= give[3]);
        // A gift asks for nothing and gives something; this changes only the send button's icon
        // and label.
        boolean isGift = Arrays.stream(ask).sum() == 0 && Arrays.stream(give).sum() > 0;
        int fy = ry + 13 + 4 * rowH + 4;

        // Toward a hostile partner the send button proposes peace carrying the typed terms. It
        // needs only affordability, not a non-zero amount, and the tribute section is skipped.
        if (hostile) {
            int bw = panelW - 140 - 4;
            List<Component> sendTip = new java.util.ArrayList<>();
            sendTip.add(Component.translatable("trade.reignofnether.send_peace_terms.tooltip"));
            if (!affordable)
                sendTip.add(Component.translatable("diplomacy.reignofnether.cannot_afford_offer").withStyle(Style.EMPTY.withColor(0xFF7777)));
            Runnable send = () -> {
                // Sends the typed amounts as peace terms, then empties the fields and shows a
                // confirmation.
                NationServerboundPacket.propose(Proposal.Type.PEACE, targetName, give, ask, 0);
                clearDeal();
                setStatus(I18n.get("diplomacy.reignofnether.proposal_sent.peace", target.name));
            };
            // Only an affordable offer is exposed to the key shortcut.
            if (affordable) sendOffer = send;
            chips.add(g, panelX, fy, bw, 20,
                    Component.literal("☮ ").append(Component.translatable("trade.reignofnether.send_peace_terms")),
                    NationGuiUtil.ChipStyle.GOLD, affordable, mouseX, mouseY, send, sendTip);
            chips.add(g, panelX + panelW - 140, fy, 140, 20,
                    Component.literal("✉ ").append(Component.translatable("deal.reignofnether.more")),
                    NationGuiUtil.ChipStyle.DANGER, true, mouseX, mouseY,
                    () -> minecraft.gui.setScreen(new DealScreen(this, targetName, give, ask)),
                    List.of(Component.translatable("deal.reignofnether.write_terms.tooltip")));
            // Pending deal-like offers are still listed below the buttons.
            renderTradeProposals(g, mouseX, mouseY, panelX, fy + 30, panelW, top + secH - 8);
            return;
        }

        List<Component> sendTip = new java.util.ArrayList<>();
        if (!affordable)
            sendTip.add(Component.translatable("diplomacy.reignofnether.cannot_afford_offer").withStyle(Style.EMPTY.withColor(0xFF7777)));
        if (!anyAmount)
            sendTip.add(Component.translatable("trade.reignofnether.enter_amounts"));
        // Adds a hint line when either side follows Mercantilism.
        if (NationClient.hasIdeology(target.ownerName, Ideology.MERCANTILISM)
                || NationClient.hasIdeology(me, Ideology.MERCANTILISM))
            sendTip.add(Component.translatable("trade.reignofnether.mercantilism_hint").withStyle(Style.EMPTY.withColor(0x4CD07D)));
        int bw = panelW - 140 - 4;
        Runnable send = () -> {
            // Sends the typed amounts as a trade, then empties the fields and shows a
            // confirmation.
            NationServerboundPacket.propose(Proposal.Type.TRADE, targetName, give, ask, 0);
            clearDeal();
            setStatus(I18n.get("diplomacy.reignofnether.proposal_sent.trade", target.name));
        };
        // Both the button and the shortcut need at least one amount and a coverable give side.
        if (anyAmount && affordable) sendOffer = send;
        chips.add(g, panelX, fy, bw, 20,
                Component.literal(isGift ? "✉ " : "⚖ ").append(Component.translatable(isGift
                        ? "trade.reignofnether.send_gift" : "trade.reignofnether.send_offer")),
                NationGuiUtil.ChipStyle.PRIMARY, anyAmount && affordable, mouseX, mouseY, send, sendTip.isEmpty() ? null : sendTip);
        chips.add(g, panelX + panelW - 140, fy, 140, 20,
                Component.literal("＋ ").append(Component.translatable("deal.reignofnether.more")),
                NationGuiUtil.ChipStyle.NORMAL, true, mouseX, mouseY,
                () -> minecraft.gui.setScreen(new DealScreen(this, targetName, give, ask)),
                List.of(Component.translatable("deal.reignofnether.more.tooltip")));

        // ------- tribute -------
        int ty = fy + 27;
        NationGuiUtil.drawHeaderRule(g, I18n.get("trade.reignofnether.tribute"), panelX, ty, panelW);
        ty += 13;
        String per = I18n.get("trade.reignofnether.tribute_per_minute");
        String times = I18n.get("trade.reignofnether.tribute_times");
        int cx = panelX;
        GuiComponent.draw(g, font, Component.literal(RES_ICONS[3]).withStyle(MyRenderer.iconStyle), cx, ty + 5, 0xFFFFFFFF);
        cx += 12;
        field(g, tributeAmountBox, cx, ty, 40, 18);
        cx += 44;
        GuiComponent.draw(g, font, per, cx, ty + 5, 0xFF9C9689);
        cx += this.font.width(per) + 4;
        GuiComponent.draw(g, font, "×", cx, ty + 5, 0xFF9C9689);
        cx += 8;
        field(g, tributeTimesBox, cx, ty, 26, 18);
        cx += 30;
        GuiComponent.draw(g, font, times, cx, ty + 5, 0xFF9C9689);
        cx += this.font.width(times) + 6;
        // A valid tribute has a positive amount and 1 to 30 payments; the same 30 is passed to the
        // tooltip and used as the wheel limit for the payment box.
        int tAmount = NationScreen.parse(tributeAmountBox), tTimes = NationScreen.parse(tributeTimesBox);
        boolean tributeValid = tAmount > 0 && tTimes >= 1 && tTimes <= 30;
        // The width left after the inputs is split between the offer and demand buttons, each at
        // least 40 px.
        int halfW = Math.max(40, (panelX + panelW - cx - 4) / 2);
        List<Component> tributeTip = new java.util.ArrayList<>(List.of(
                Component.translatable("trade.reignofnether.tribute.tooltip", 30)));
        // An offer puts the amount in the coin slot of the give side, a demand in the coin slot of
        // the ask side; both carry tTimes payments.
        chips.add(g, cx, ty, halfW, 18,
                Component.literal("⬆ ").append(Component.translatable("trade.reignofnether.tribute_offer")),
                NationGuiUtil.ChipStyle.NORMAL, tributeValid, mouseX, mouseY,
                () -> NationServerboundPacket.propose(Proposal.Type.TRIBUTE, targetName, new int[]{0, 0, 0, tAmount}, new int[]{0, 0, 0, 0}, tTimes),
                List.of(Component.translatable("trade.reignofnether.tribute_offer.tooltip", tAmount, tTimes)));
        chips.add(g, cx + halfW + 4, ty, halfW, 18,
                Component.literal("⬇ ").append(Component.translatable("trade.reignofnether.tribute_demand")),
                NationGuiUtil.ChipStyle.DANGER, tributeValid, mouseX, mouseY,
                () -> NationServerboundPacket.propose(Proposal.Type.TRIBUTE, targetName, new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, tAmount}, tTimes),
                List.of(Component.translatable("trade.reignofnether.tribute_demand.tooltip", tAmount, tTimes)));
        // Tooltip region covering only the inputs and labels, registered after the buttons.
        chips.addInvisible(panelX, ty, cx - panelX, 18, false, null, tributeTip);
        ty += 22;

        // ------- active tribute -------
        TreasuryClient.ClientTribute tb = TreasuryClient.getTribute(me, targetName);
        if (tb != null) {
            boolean paying = tb.payer.equals(me);
            NationGuiUtil.drawCard(g, panelX, ty, panelW, 20, paying ? 0xE8B65A : 0x7ED37E, false);
            // (ticks+19)/20 rounds up to whole seconds: 21 ticks shows 2, 20 shows 1.
            Component desc = Component.translatable(paying
                            ? "trade.reignofnether.tribute_you_pay" : "trade.reignofnether.tribute_you_get",
                    res(RES_ICONS[3], tb.amount), tb.paymentsLeft, (tb.ticksToNext + 19) / 20);
            List<FormattedCharSequence> tl2 = NationGuiUtil.wrap(desc, panelW - 100);
            GuiComponent.drawShadow(g, font, tl2.isEmpty() ? FormattedCharSequence.EMPTY : tl2.get(0),
                    panelX + 8, ty + 6, 0xFFEDE6D6);
            // The payer refuses and the receiver forgives, but both send the same cancel packet.
            chips.add(g, panelX + panelW - 88, ty + 2, 84, 16,
                    Component.translatable(paying ? "trade.reignofnether.tribute_refuse" : "trade.reignofnether.tribute_forgive"),
                    paying ? NationGuiUtil.ChipStyle.DANGER : NationGuiUtil.ChipStyle.NORMAL, true, mouseX, mouseY,
                    () -> NationServerboundPacket.cancelTribute(targetName),
                    List.of(Component.translatable(paying ? "trade.reignofnether.tribute_refuse.tooltip" : "trade.reignofnether.tribute_forgive.tooltip")));
            ty += 24;
        }

        renderTradeProposals(g, mouseX, mouseY, panelX, ty + 4, panelW, top + secH - 8);
    }

    /** All pending trade, tribute and peace-with-terms proposals, incoming first. */
    private void renderTradeProposals(GuiGraphicsExtractor g, int mouseX, int mouseY, int x, int y, int w, int bottom) {
        // Deal-like means trade, tribute, or peace that carries terms. Plain peace and alliance
        // proposals are shown only on the Diplomacy tab.
        Predicate<Proposal> dealLike = p ->
                p.type == Proposal.Type.TRADE || p.type == Proposal.Type.TRIBUTE
                        || (p.type == Proposal.Type.PEACE && p.hasTerms());
        List<Proposal> incoming = NationClient.getIncomingProposals().stream().filter(dealLike).toList();
        List<Proposal> outgoing = NationClient.getOutgoingProposals().stream().filter(dealLike).toList();
        if (incoming.isEmpty() && outgoing.isEmpty()) return;
        NationGuiUtil.drawHeaderRule(g, I18n.get("trade.reignofnether.offers"), x, y, w);
        y += 14;
        for (Proposal p : incoming) {
            // Returns once the next card would cross bottom, so the outgoing entries are then not
            // drawn either.
            if (y + 22 > bottom) return;
            NationGuiUtil.drawCard(g, x, y, w, 22, 0xF2C94C, true);
            boolean letter = p.hasAssets() || p.hasText();
            List<FormattedCharSequence> d = NationGuiUtil.wrap(
                    describeProposal(p, true), w - (letter ? 100 : 70));
            GuiComponent.drawShadow(g, font, d.isEmpty() ? FormattedCharSequence.EMPTY : d.get(0),
                    x + 8, y + 7, 0xFFEDE6D6);
            int proposalId = p.id;
            if (letter)
                chips.add(g, x + w - 87, y + 3, 26, 16, Component.literal("✉"), NationGuiUtil.ChipStyle.GOLD,
                        true, mouseX, mouseY, () -> minecraft.gui.setScreen(new DealScreen(this, p)),
                        List.of(Component.translatable("deal.reignofnether.open_letter")));
            chips.add(g, x + w - 58, y + 3, 26, 16, Component.literal("✔"), NationGuiUtil.ChipStyle.PRIMARY,
                    true, mouseX, mouseY, () -> NationServerboundPacket.respond(proposalId, true),
                    List.of(Component.translatable("diplomacy.reignofnether.accept")));
            chips.add(g, x + w - 29, y + 3, 26, 16, Component.literal("✖"), NationGuiUtil.ChipStyle.DANGER,
                    true, mouseX, mouseY, () -> NationServerboundPacket.respond(proposalId, false),
                    List.of(Component.translatable("diplomacy.reignofnether.decline")));
            y += 25;
        }
        for (Proposal p : outgoing) {
            if (y + 18 > bottom) return;
            boolean letter = p.hasAssets() || p.hasText();
            List<FormattedCharSequence> d = NationGuiUtil.wrap(
                    describeProposal(p, false), w - (letter ? 82 : 60));
            GuiComponent.draw(g, font, d.isEmpty() ? FormattedCharSequence.EMPTY : d.get(0),
                    x + 2, y + 4, 0xFF9C9689);
            // Outgoing rows are plain text with a countdown and a cancel button, not cards.
            GuiComponent.draw(g, font, "⌛ " + p.ticksLeft / 20 + "s", x + w - 52, y + 4, 0xFF9C9689);
            int proposalId = p.id;
            if (letter)
                chips.add(g, x + w - 74, y, 18, 15, Component.literal("✉"), NationGuiUtil.ChipStyle.GOLD,
                        true, mouseX, mouseY, () -> minecraft.gui.setScreen(new DealScreen(this, p)),
                        List.of(Component.translatable("deal.reignofnether.open_letter")));
            chips.add(g, x + w - 18, y, 18, 15, Component.literal("✖"), NationGuiUtil.ChipStyle.DANGER,
                    true, mouseX, mouseY, () -> NationServerboundPacket.cancelProposal(proposalId),
                    List.of(Component.translatable("trade.reignofnether.cancel_offer")));
            y += 18;
        }
    }

    private static int parse(EditBox box) {
        return NationGuiUtil.numberIn(box);
    }

    // ----------------------------------------------------------------- input

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean dbl) {
        double mx = event.x();
        double my = event.y();
        int button = Compat.oldButton(event.button());
        // Chips get the first chance at a left click. After one fires, focus leaves the edit box
        // unless the click also landed on a field, so pressing give-all unfocuses the box being
        // typed in.
        if (button == 0 && chips.click(mx, my)) {
            if (getFocused() instanceof EditBox && fields.at(mx, my) == null) setFocused(null);
            return true;
        }
        // Next come the fields placed this frame; any other click falls through to Screen.
        if (button == 0 && fields.click(this, mx, my)) return true;
        return super.mouseClicked(event, dbl);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // On Diplomacy the wheel only scrolls: one notch up (dy 1) lowers the offset by 18 px,
        // never below 0.
        if (tab == Tab.DIPLOMACY) {
            diploScroll = Math.max(0, diploScroll - (int) (dy * 18));
            return true;
        }
        EditBox box = fields.at(mx, my);
        if (box != null) {
            // On other tabs, the wheel over a placed field changes its number, capped at 30 for
            // the payment count and 999999 otherwise.
            NationGuiUtil.wheelNumber(box, dy, box == tributeTimesBox ? 30 : 999999);
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // Key code 63 closes the screen before anything else sees the key.
        if (keyCode == 63) {
            onClose();
            return true;
        }
        // from a give/ask field these keys send the ready offer
        if ((keyCode == 40 || keyCode == 88) && isTradeBox(getFocused())) {
            // The key is consumed even with no ready offer, so it never reaches the focused box;
            // the click sound plays only when an offer is actually sent.
            if (sendOffer != null) {
                NationGuiUtil.playClick();
                sendOffer.run();
            }
            return true;
        }
        return super.keyPressed(event);
    }
}
