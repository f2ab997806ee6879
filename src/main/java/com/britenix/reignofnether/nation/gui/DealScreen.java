/*
 * Lets the player compose a peace or trade proposal to another nation, or inspect one already sent
 * or received. In compose mode, resource amounts live in number boxes, building choices in ordered
 * sets of packed origins, and unit choices in count maps. All of these are turned into clickable
 * chips during each render, and send() packs them into a proposeDeal packet. In view mode a stored
 * Proposal is drawn read-only with accept, decline, reply or cancel actions, and the screen closes
 * itself once NationClient no longer holds that proposal. Chips, fields and list rectangles are
 * rebuilt every frame, so mouse handlers always act on what was last drawn.
 */
package com.britenix.reignofnether.nation.gui;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.buildings.shared.AbstractBridge;
import com.britenix.reignofnether.building.walls.WallSegment;
import com.britenix.reignofnether.compat.Compat;
import com.britenix.reignofnether.compat.GuiComponent;
import com.britenix.reignofnether.nation.AssetTransfer;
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
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/** Peace proposal / trade offer composer and viewer: resources, buildings and units swapped
    both ways, plus an optional letter. Three modes: compose offer (no viewing), view incoming
    (accept / decline / reply), view outgoing (cancel). */
public class DealScreen extends Screen implements NationGuiUtil.AutoScaledScreen {

    /**
     * Resource glyphs drawn with MyRenderer.iconStyle, indexed 0 to 3 in the same order as the
     * arrays built by give() and ask(), which is food, wood, ore, coins.
     */
    private static final String[] RES_ICONS = {"\uE000", "\uE001", "\uE002", "\uE008"};
    /**
     * Height in pixels of one building or unit row; entries are drawn ROW - 1 tall, which leaves a
     * one-pixel gap between rows.
     */
    private static final int ROW = 14;
    /**
     * Visible height of each scrollable list; with ROW at 14 this shows five full rows.
     */
    private static final int LIST_H = 70;

    private final Screen parent;
    /**
     * Name of the other nation. In view mode it is whichever side of the proposal is not the local
     * player.
     */
    private final String target;
    /**
     * Fixed at construction. In compose mode it is PEACE when the current status with the target
     * is hostile and TRADE otherwise; in view mode it is copied from the proposal.
     */
    private final Proposal.Type type;
    /**
     * Non-null selects view mode. When it is null, init builds the editable widgets and the
     * compose column renderer is used.
     */
    private final @Nullable Proposal viewing;

    /**
     * Clickable regions registered while drawing and cleared at the start of each frame;
     * mouseClicked and the tooltip lookup read them.
     */
    private final NationGuiUtil.ChipList chips = new NationGuiUtil.ChipList();
    /**
     * Edit box placements rebuilt every frame; they drive click focus, scroll-wheel adjustment and
     * tooltips over the boxes.
     */
    private final NationGuiUtil.Fields fields = new NationGuiUtil.Fields();
    // Compose mode state.
    private final EditBox[] giveBoxes = new EditBox[4];
    /**
     * Indexed in the same resource order as giveBoxes.
     */
    private final EditBox[] askBoxes = new EditBox[4];
    private EditBox letterBox;
    /**
     * Building origins as packed longs. Linked sets keep selection order, and send() passes that
     * order on in the packet arrays.
     */
    private final Set<Long> giveBuildings = new LinkedHashSet<>();
    private final Set<Long> askBuildings = new LinkedHashSet<>();
    /**
     * Unit kind mapped to chosen count. setUnits removes a kind instead of storing zero, so an
     * empty map means no units chosen.
     */
    private final Map<String, Integer> giveUnits = new LinkedHashMap<>();
    private final Map<String, Integer> askUnits = new LinkedHashMap<>();

    /**
     * Starting resource amounts for compose mode, in RES_ICONS order; the view constructor gives
     * all-zero arrays that init never reads.
     */
    private final int[] prefillGive, prefillAsk;
    /**
     * Panel rectangle, recomputed in every init.
     */
    private int px, py, pw, ph;

    private final int[] scroll = new int[4]; // 0 give buildings, 1 ask buildings, 2 give units, 3 ask units
    /**
     * Per list {x, y, w, h}, recorded when the list is drawn. Entries stay null until then, so
     * mouseScrolled skips lists that have never been drawn, which is all four in view mode.
     */
    private final int[][] listRects = new int[4][];

    /**
     * Status text is shown only while statusTicks is positive; tick counts it down once per tick.
     */
    private String status = "";
    private int statusTicks = 0;
    /**
     * Static cache shared by every instance, keyed by unit kind, so the resource manager is
     * queried once per kind rather than every frame.
     */
    private static final Map<String, Boolean> iconExists = new HashMap<>();
    /**
     * Graphics of the frame being drawn, kept so beginList and endList can set the scissor without
     * taking it as a parameter.
     */
    private GuiGraphicsExtractor frame;

    // ------------------------------------------------------------------- construction

    public DealScreen(Screen parent, String target, int[] give, int[] ask) {
        super(Component.translatable("deal.reignofnether.title"));
        this.parent = parent;
        this.target = target;
        // Hostile status means the proposal carries peace terms; any other status makes it a
        // trade.
        this.type = NationClient.getStatus(me(), target).isHostile()
                ? Proposal.Type.PEACE : Proposal.Type.TRADE;
        this.viewing = null;
        this.prefillGive = give;
        this.prefillAsk = ask;
    }

    public DealScreen(Screen parent, Proposal proposal) {
        super(Component.translatable("deal.reignofnether.title"));
        this.parent = parent;
        // Incoming when the local player is the recipient; the other party is then the sender.
        boolean incoming = proposal.to.equals(me());
        this.target = incoming ? proposal.from : proposal.to;
        this.type = proposal.type;
        this.viewing = proposal;
        // View mode never builds number boxes, so these arrays exist only to satisfy the final
        // fields.
        this.prefillGive = new int[4];
        this.prefillAsk = new int[4];
    }

    /**
     * Local player name, or an empty string when there is no player; comparisons with proposal.to
     * then come out false.
     */
    private static String me() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? "" : mc.player.getName().getString();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public void resize(int width, int height) {
        NationGuiUtil.resizeAutoScaled(this, Minecraft.getInstance());
    }

    // ------------------------------------------------------------------- init

    @Override
    protected void init() {
        // The panel is capped at 600 by 400 but keeps at least a 12-pixel margin on each side. For
        // example, a width of 500 gives pw 476 and px 12.
        pw = Math.min(600, width - 24);
        ph = Math.min(400, height - 24);
        px = (width - pw) / 2;
        py = (height - ph) / 2;
        // init runs again on every resize and rebuilds the widgets. Text already typed is carried
        // over from the old boxes; only the first run uses the prefill values.
        if (viewing == null) {
            for (int i = 0; i < 4; i++) {
                giveBoxes[i] = numberBox(giveBoxes[i] != null
                        ? giveBoxes[i].getValue() : amount(prefillGive[i]));
            }
            for (int i = 0; i < 4; i++) {
                askBoxes[i] = numberBox(askBoxes[i] != null
                        ? askBoxes[i].getValue() : amount(prefillAsk[i]));
            }
            // The letter text survives a rebuild in the same way as the number boxes.
            String letter = letterBox == null ? "" : letterBox.getValue();
            letterBox = new EditBox(font, 0, 0, 100, 10, Component.empty());
            letterBox.setBordered(false);
            letterBox.setTextColor(0xFFFFFFFF);
            letterBox.setMaxLength(300);
            letterBox.setValue(letter);
            addRenderableWidget(letterBox);
            // Sent on every compose-mode init, resizes included.
            NationServerboundPacket.requestAssets(target);
        }
    }

    /**
     * Zero or negative amounts leave the box empty instead of showing "0"; 25 becomes "25" and 0
     * becomes "".
     */
    private static String amount(int value) {
        return value > 0 ? String.valueOf(value) : "";
    }

    private EditBox numberBox(String value) {
        // Number boxes come from NationGuiUtil with a length argument of 6; scroll-wheel changes
        // are capped separately at 999999.
        EditBox box = NationGuiUtil.numberBox(font, 6);
        box.setValue(value);
        addRenderableWidget(box);
        return box;
    }

    private void field(GuiGraphicsExtractor pose, EditBox box, int x, int y, int w, int h) {
        fields.place(pose, box, x, y, w, h);
    }

    private static int parse(EditBox box) {
        return NationGuiUtil.numberIn(box);
    }

    /**
     * Matches by identity against the eight resource boxes. The letter box is not a number box, so
     * it is neither select-all'd on focus nor changed by the wheel.
     */
    private boolean isNumberBox(Object o) {
        for (EditBox b : giveBoxes) if (b != null && b == o) return true;
        for (EditBox b : askBoxes) if (b != null && b == o) return true;
        return false;
    }

    @Override
    public void setFocused(GuiEventListener listener) {
        // Selecting only on a real focus change means clicking again inside an already focused box
        // does not reselect all of its text.
        boolean changed = listener != getFocused();
        super.setFocused(listener);
        if (changed && isNumberBox(listener)) // tab into a number box = tab into the text
            NationGuiUtil.selectAll((EditBox) listener);
    }

    @Override
    public void tick() {
        super.tick();
        for (EditBox b : giveBoxes) {}
        for (EditBox b : askBoxes) {}
        if (letterBox != null) {}
        if (statusTicks > 0) statusTicks--;
        // The proposal disappears from NationClient once it is answered, cancelled or expires, and
        // the screen then returns to its parent.
        if (viewing != null && NationClient.getProposal(viewing.id) == null) onClose(); // gone
    }

    // ------------------------------------------------------------------- options

    private static List<Building> buildingsOf(String owner) {
        // Only finished buildings of the owner are offered; bridges and wall segments are left
        // out.
        List<Building> out = new ArrayList<>();
        for (Building b : BuildingClientEvents.getBuildings())
            if (owner.equals(b.ownerName) && b.isBuilt
                    && !(b instanceof AbstractBridge) && !(b instanceof WallSegment))
                out.add(b);
        // Sorting on !isCapitol puts the capitol first, because false sorts before true; the rest
        // follow by name.
        out.sort(Comparator.<Building, Boolean>comparing(b -> !b.isCapitol)
                .thenComparing(b -> b.name));
        return out;
    }

    /**
     * Linear scan of all client buildings. Returns null when none has that origin, for example
     * after a listed building was removed.
     */
    private static @Nullable Building buildingAt(long origin) {
        for (Building b : BuildingClientEvents.getBuildings())
            if (b.originPos.asLong() == origin) return b;
        return null;
    }

    private static String buildingLabel(Building b) {
        // The capitol gets a leading marker, and the centre X and Z are appended, giving a label
        // such as "Barracks  120, -45".
        return (b.isCapitol ? "\u2605 " : "") + b.name
                + "  " + b.centrePos.getX() + ", " + b.centrePos.getZ();
    }

    private static String unitName(String kind) {
        // The translation is used when the language has the key. Otherwise the label comes from
        // the id itself: "mod:spider_unit" drops the namespace, loses "_unit" and becomes
        // "spider".
        String key = AssetTransfer.unitNameKey(kind);
        if (Language.getInstance().has(key))
            return I18n.get(key);
        String path = kind.contains(":") ? kind.substring(kind.indexOf(':') + 1) : kind;
        return path.replace("_unit", "").replace('_', ' ');
    }

    private static @Nullable Identifier unitIcon(String kind) {
        // The result is null when the icon resource is missing, so callers simply skip drawing it.
        Identifier rl = Identifier.fromNamespaceAndPath("reignofnether", AssetTransfer.unitIconPath(kind));
        boolean ok = iconExists.computeIfAbsent(kind,
                k -> Minecraft.getInstance().getResourceManager().getResource(rl).isPresent());
        return ok ? rl : null;
    }

    /**
     * Returns true when a capitol appears on either side of the deal. View mode reads the
     * proposal's arrays and compose mode reads the current selections; origins not found on the
     * client are ignored.
     */
    private boolean asksCapitol() {
        Collection<Long> asked = viewing != null ? toList(viewing.askBuildings) : askBuildings;
        Collection<Long> given = viewing != null ? toList(viewing.giveBuildings) : giveBuildings;
        for (long o : asked) {
            Building b = buildingAt(o);
            if (b != null && b.isCapitol) return true;
        }
        for (long o : given) {
            Building b = buildingAt(o);
            if (b != null && b.isCapitol) return true;
        }
        return false;
    }

    private static List<Long> toList(long[] a) {
        List<Long> l = new ArrayList<>();
        for (long v : a) l.add(v);
        return l;
    }

    // ------------------------------------------------------------------- render

    @Override
    public void extractRenderState(GuiGraphicsExtractor pose, int mouseX, int mouseY,
                                   float partialTick) {
        // Kept so beginList and endList can scissor this frame.
        this.frame = pose;
        // Both registries are emptied and then refilled as chips and boxes are drawn below, so
        // hit-testing always matches the current frame.
        chips.clear();
        fields.clear();
        NationGuiUtil.drawPanel(pose, px, py, pw, ph);
        NationGuiUtil.drawTitleBar(pose, px + 4, py + 4, pw - 8, 26);
        Nation other = NationClient.getNation(target);
        if (other != null)
            NationGuiUtil.drawNationFlag(pose, other, px + 12, py + 9, 24, 16);
        String otherName = NationClient.getDisplayName(target);
        // Viewing picks the from or to title depending on direction; composing picks the title by
        // peace or trade.
        String titleKey = viewing != null
                ? (viewing.to.equals(me()) ? "deal.reignofnether.title_from" : "deal.reignofnether.title_to")
                : (type == Proposal.Type.PEACE ? "deal.reignofnether.title_peace" : "deal.reignofnether.title_trade");
        GuiComponent.drawShadow(pose, font,
                Component.translatable(titleKey, otherName).withStyle(s -> s.withBold(true)),
                px + 44, py + 10, 0xFFF2C94C);
        GuiComponent.draw(pose, font, Component.translatable(type == Proposal.Type.PEACE
                        ? "deal.reignofnether.subtitle_peace" : "deal.reignofnether.subtitle_trade"),
                px + 44, py + 20, 0xFF9C9689);

        // Two columns: you give / they give and you ask / they ask, side by side.
        // Heights are fixed so the bottom row can anchor below both.
        int colW = (pw - 36) / 2;
        int lx = px + 12, rx = lx + colW + 12;
        int top = py + 38;
        if (viewing == null) {
            renderComposeColumn(pose, mouseX, mouseY, lx, top, colW, true);
            renderComposeColumn(pose, mouseX, mouseY, rx, top, colW, false);
        } else {
            boolean incoming = viewing.to.equals(me());
            renderViewColumn(pose, lx, top, colW, incoming ? "deal.reignofnether.they_give"
                    : "deal.reignofnether.you_give", give(viewing), viewing.giveBuildings,
                    viewing.giveUnits, 0xFFE8B65A);
            renderViewColumn(pose, rx, top, colW, incoming ? "deal.reignofnether.they_ask"
                    : "deal.reignofnether.you_ask", ask(viewing), viewing.askBuildings,
                    viewing.askUnits, 0xFF7ED37E);
        }

        // Bottom row below the fixed-height columns (header + resources, building list, unit list).
        int bottomY = top + 22 + ROW + LIST_H + 18 + LIST_H + 10;
        renderBottom(pose, mouseX, mouseY, bottomY);

        if (statusTicks > 0 && !status.isEmpty())
            GuiComponent.drawCenteredString(pose, font, status, px + pw / 2, py + ph - 12, 0xFFFF8080);
        // super draws the edit boxes after the panels so they sit on top. Chip tooltips take
        // precedence over field tooltips and are drawn last.
        super.extractRenderState(pose, mouseX, mouseY, partialTick);
        List<Component> tooltip = chips.getTooltip(mouseX, mouseY);
        if (tooltip == null) tooltip = fields.tooltipAt(mouseX, mouseY);
        if (tooltip != null)
            GuiComponent.tooltip(pose, Minecraft.getInstance().font, tooltip, mouseX, mouseY);
    }

    /**
     * Proposal amounts packed in RES_ICONS order.
     */
    private static int[] give(Proposal p) {
        return new int[]{p.giveFood, p.giveWood, p.giveOre, p.giveCoins};
    }

    private static int[] ask(Proposal p) {
        return new int[]{p.askFood, p.askWood, p.askOre, p.askCoins};
    }

    // The two editable columns: resources, buildings, units.
    private void renderComposeColumn(GuiGraphicsExtractor pose, int mouseX, int mouseY, int x, int y, int w,
                                     boolean giving) {
        // The giving column lists your own buildings and the asking column lists the target's.
        String owner = giving ? me() : target;
        // A section height of 200 covers the fixed column layout down to the end of the unit list.
        NationGuiUtil.drawSection(pose, x - 4, y - 4, w + 8, 200);
        GuiComponent.drawShadow(pose, font,
                Component.literal(giving ? "\u2B06 " : "\u2B07 ")
                        .append(Component.translatable(giving ? "deal.reignofnether.you_give"
                                : "deal.reignofnether.you_ask")),
                x, y, giving ? 0xFFE8B65A : 0xFF7ED37E);
        // Resources: icon + number box each, quarters the column up.
        EditBox[] boxes = giving ? giveBoxes : askBoxes;
        // Four boxes with 12-pixel steps, each preceded by an 11-pixel icon slot. With w 282, fw
        // is 58, so boxes start at x+11, x+81, x+151 and x+221.
        int fw = (w - 48) / 4;
        // Only the giving column knows what you own; on the asking side haveRes stays null, so no
        // box is ever flagged there.
        Resources myRes = giving ? ResourcesClientEvents.getOwnResources() : null;
        int[] haveRes = myRes == null ? null
                : new int[]{myRes.food, myRes.wood, myRes.ore, TreasuryClient.getCoins(me())};
        for (int i = 0; i < 4; i++) {
            int fx = x + i * (fw + 12);
            GuiComponent.draw(pose, font, Component.literal(RES_ICONS[i])
                    .withStyle(MyRenderer.iconStyle), fx, y + 16, 0xFFFFFFFF);
            // Flagged when the offer exceeds what you own.
            boolean tooMuch = haveRes != null && parse(boxes[i]) > haveRes[i];
            fields.place(pose, boxes[i], fx + 11, y + 12, fw, 16, tooMuch,
                    !tooMuch ? null : List.of(Component.translatable(
                            "trade.reignofnether.not_enough", haveRes[i])
                            .withStyle(s -> s.withColor(0xFF7777))));
        }
        // Buildings.
        int by = y + 34;
        GuiComponent.draw(pose, font, I18n.get("deal.reignofnether.buildings"), x, by, 0xFF9C9689);
        by += 10;
        Set<Long> picked = giving ? giveBuildings : askBuildings;
        List<Building> buildings = buildingsOf(owner);
        // Scroll slot for this list: 0 for buildings you give and 1 for buildings you ask.
        int list = giving ? 0 : 1;
        beginList(list, x, by, w);
        // Rows start above the list top by the scroll offset. Hidden rows still advance ry, so the
        // content height passed to endList counts every row.
        int ry = by - scroll[list];
        if (buildings.isEmpty())
            GuiComponent.draw(pose, font, I18n.get("deal.reignofnether.none"), x + 4, by + 3, 0xFF9C9689);
        for (Building b : buildings) {
            // Only rows overlapping the visible band get drawn and get chips; the scissor clips
            // partial rows. With scroll 20, row 0 at by-20 is skipped and row 1 at by-6 is drawn
            // half clipped.
            if (ry + ROW > by && ry < by + LIST_H) {
                boolean on = picked.contains(b.originPos.asLong());
                // Clicking toggles the origin: remove returns false when it was absent, and it is
                // then added.
                long origin = b.originPos.asLong();
                List<Component> tip = b.isCapitol ? List.of(Component.translatable("deal.reignofnether.capitol_tooltip")
                        .withStyle(s -> s.withColor(0xFF7777))) : null;
                chips.add(pose, x, ry, w, ROW - 1, Component.literal((on ? "\u2611 " : "\u2610 ") + buildingLabel(b)),
                        on ? NationGuiUtil.ChipStyle.TAB_ACTIVE : NationGuiUtil.ChipStyle.TAB, true, mouseX, mouseY,
                        () -> { if (!picked.remove(origin)) picked.add(origin); }, tip);
            }
            ry += ROW;
        }
        // endList clamps the scroll using the height of all buildings, not just the visible ones.
        endList(list, buildings.size() * ROW);
        // Units.
        int uy = by + LIST_H + 8;
        GuiComponent.draw(pose, font, I18n.get("deal.reignofnether.units"), x, uy, 0xFF9C9689);
        uy += 10;
        // The count for each kind in this map is the upper bound of that kind's counter.
        Map<String, Integer> have = NationClient.getUnits(target, giving);
        Map<String, Integer> chosen = giving ? giveUnits : askUnits;
        list = giving ? 2 : 3;
        beginList(list, x, uy, w);
        ry = uy - scroll[list];
        if (have.isEmpty())
            GuiComponent.draw(pose, font, I18n.get("deal.reignofnether.none"), x + 4, uy + 3, 0xFF9C9689);
        for (Map.Entry<String, Integer> e : have.entrySet()) {
            if (ry + ROW > uy && ry < uy + LIST_H) {
                String kind = e.getKey();
                int max = e.getValue();
                int n = chosen.getOrDefault(kind, 0);
                NationGuiUtil.drawCard(pose, x, ry, w, ROW - 1, n > 0 ? 0xF2C94C : 0x50545F, false);
                Identifier icon = unitIcon(kind);
                if (icon != null) NationGuiUtil.drawIcon(pose, icon, x + 2, ry + 1, 11);
                GuiComponent.draw(pose, font, unitName(kind), x + 16, ry + 3,
                        n > 0 ? 0xFFEDE6D6 : 0xFF9C9689);
                String count = n + " / " + max;
                GuiComponent.draw(pose, font, count, x + w - 40 - font.width(count), ry + 3,
                        n > 0 ? 0xFFF2C94C : 0xFF9C9689);
                // n and max are captured at draw time, so a click steps from the count shown.
                // Holding shift steps by 10, and setUnits clamps the result.
                chips.add(pose, x + w - 34, ry, 16, ROW - 1, Component.literal("\u2212"),
                        NationGuiUtil.ChipStyle.NORMAL, n > 0, mouseX, mouseY,
                        () -> setUnits(chosen, kind, n - (Minecraft.getInstance().hasShiftDown() ? 10 : 1), max), null);
                chips.add(pose, x + w - 17, ry, 16, ROW - 1, Component.literal("+"),
                        NationGuiUtil.ChipStyle.NORMAL, n < max, mouseX, mouseY,
                        () -> setUnits(chosen, kind, n + (Minecraft.getInstance().hasShiftDown() ? 10 : 1), max),
                        List.of(Component.translatable("deal.reignofnether.shift_ten")));
            }
            ry += ROW;
        }
        endList(list, have.size() * ROW);
    }

    private static void setUnits(Map<String, Integer> chosen, String kind, int n, int max) {
        // Clamps to the range 0 to max. With max 5, shift-plus from 3 asks for 13 and stores 5;
        // shift-minus from 3 asks for -7, which gives 0 and removes the entry.
        n = Math.max(0, Math.min(max, n));
        if (n == 0) chosen.remove(kind);
        else chosen.put(kind, n);
    }

    // Read-only column when viewing: just what was offered, same two-column shape.
    private void renderViewColumn(GuiGraphicsExtractor pose, int x, int y, int w, String headerKey,
                                  int[] res, long[] buildings, Map<String, Integer> units, int colour) {
        // Same section and offsets as the compose column, so both modes line up with the bottom
        // row.
        NationGuiUtil.drawSection(pose, x - 4, y - 4, w + 8, 200);
        GuiComponent.drawShadow(pose, font, Component.translatable(headerKey), x, y, colour);
        MutableComponent resLine = Component.empty();
        boolean any = false;
        // Only positive amounts are listed; when none are, a no-resources line is shown instead.
        for (int i = 0; i < 4; i++)
            if (res[i] > 0) {
                resLine.append(Component.literal(RES_ICONS[i] + " " + res[i] + "  ")
                        .withStyle(MyRenderer.iconStyle));
                any = true;
            }
        GuiComponent.drawShadow(pose, font, any ? resLine : Component.translatable("deal.reignofnether.no_resources"),
                x, y + 16, any ? 0xFFEDE6D6 : 0xFF9C9689);
        int by = y + 34;
        GuiComponent.draw(pose, font, I18n.get("deal.reignofnether.buildings"), x, by, 0xFF9C9689);
        by += 10;
        int ry = by;
        if (buildings.length == 0)
            GuiComponent.draw(pose, font, I18n.get("deal.reignofnether.none"), x + 4, ry + 3, 0xFF9C9689);
        for (long o : buildings) {
            // There is no scrolling here: rows that would run past LIST_H stop the loop, so at
            // most five entries are shown.
            if (ry + ROW > by + LIST_H) break;
            // A building no longer found on the client is shown as "?".
            Building b = buildingAt(o);
            NationGuiUtil.drawCard(pose, x, ry, w, ROW - 1,
                    b != null && b.isCapitol ? 0xE0524F : 0xF2C94C, false);
            GuiComponent.draw(pose, font, b == null ? "?" : buildingLabel(b), x + 4, ry + 3,
                    b != null && b.isCapitol ? 0xFFFF8A80 : 0xFFEDE6D6);
            ry += ROW;
        }
        int uy = by + LIST_H + 8;
        GuiComponent.draw(pose, font, I18n.get("deal.reignofnether.units"), x, uy, 0xFF9C9689);
        uy += 10;
        ry = uy;
        if (units.isEmpty())
            GuiComponent.draw(pose, font, I18n.get("deal.reignofnether.none"), x + 4, ry + 3, 0xFF9C9689);
        for (Map.Entry<String, Integer> e : units.entrySet()) {
            // Same five-row cut-off as the building list.
            if (ry + ROW > uy + LIST_H) break;
            NationGuiUtil.drawCard(pose, x, ry, w, ROW - 1, 0xF2C94C, false);
            Identifier icon = unitIcon(e.getKey());
            if (icon != null) NationGuiUtil.drawIcon(pose, icon, x + 2, ry + 1, 11);
            GuiComponent.draw(pose, font, e.getValue() + " \u00D7 " + unitName(e.getKey()),
                    x + 16, ry + 3, 0xFFEDE6D6);
            ry += ROW;
        }
    }

    private void beginList(int list, int x, int y, int w) {
        // Must be paired with endList before the next list starts, since the scissor stays enabled
        // until then.
        listRects[list] = new int[]{x, y, w, LIST_H};
        frame.enableScissor(x, y, x + w, y + LIST_H);
    }

    private void endList(int list, int contentH) {
        frame.disableScissor();
        // Keeps the scroll between 0 and the overflow. Eight rows make 112 pixels, so the maximum
        // is 42; a short list gives a negative bound, and max(0, ...) then resets it to 0.
        scroll[list] = Math.max(0, Math.min(scroll[list], contentH - LIST_H));
    }

    // Letter + the action row. Buttons switch with viewing mode.
    private void renderBottom(GuiGraphicsExtractor pose, int mouseX, int mouseY, int y) {
        int x = px + 12, w = pw - 24;
        // Checked every frame for both the warning line and the send button.
        boolean capitol = asksCapitol();
        if (viewing == null) {
            // Compose mode.
            GuiComponent.draw(pose, font, I18n.get(type == Proposal.Type.PEACE
                    ? "deal.reignofnether.letter_terms" : "deal.reignofnether.letter"), x, y, 0xFF9C9689);
            field(pose, letterBox, x, y + 10, w, 18);
            int by = y + 34;
            if (capitol) GuiComponent.drawShadow(pose, font,
                    Component.translatable("deal.reignofnether.capitol_warning"), x, by - 2, 0xFFFF7070);
            // Parsed fresh each frame; the send lambda captures these arrays, so it sends the
            // values that were on screen at the click.
            int[] giveRes = {parse(giveBoxes[0]), parse(giveBoxes[1]), parse(giveBoxes[2]), parse(giveBoxes[3])};
            int[] askRes = {parse(askBoxes[0]), parse(askBoxes[1]), parse(askBoxes[2]), parse(askBoxes[3])};
            // Anything is true when any amount is positive, any building or unit is chosen, or the
            // letter is not blank.
            boolean anything = Arrays.stream(giveRes).sum() + Arrays.stream(askRes).sum() > 0
                    || !giveBuildings.isEmpty() || !askBuildings.isEmpty()
                    || !giveUnits.isEmpty() || !askUnits.isEmpty()
                    || !letterBox.getValue().isBlank();
            if (type == Proposal.Type.TRADE && capitol) anything = false; // trades can't include a capitol
            // Can't offer more than you own: resources and coins are checked live.
            Resources myRes = ResourcesClientEvents.getOwnResources();
            // When own resources are unknown, food, wood and ore pass, but coins are always
            // checked against the treasury.
            boolean affordable = (myRes == null || (myRes.food >= giveRes[0]
                    && myRes.wood >= giveRes[1] && myRes.ore >= giveRes[2]))
                    && TreasuryClient.getCoins(me()) >= giveRes[3];
            List<Component> tip = new ArrayList<>();
            if (!affordable) tip.add(Component.translatable("diplomacy.reignofnether.cannot_afford_offer")
                    .withStyle(s -> s.withColor(0xFF7777)));
            if (type == Proposal.Type.TRADE && capitol)
                tip.add(Component.translatable("diplomacy.reignofnether.deal.no_capitol_trade")
                        .withStyle(s -> s.withColor(0xFF7777)));
            int bw = 150;
            // Enabled only when there is something to send and it is affordable; the tooltip lists
            // each reason that applies.
            chips.add(pose, x + w - bw, by + 10, bw, 20,
                    Component.literal("\u2709 ").append(Component.translatable(type == Proposal.Type.PEACE
                            ? "deal.reignofnether.send_terms" : "deal.reignofnether.send_deal")),
                    type == Proposal.Type.PEACE ? NationGuiUtil.ChipStyle.GOLD : NationGuiUtil.ChipStyle.PRIMARY,
                    anything && affordable, mouseX, mouseY, () -> send(giveRes, askRes), tip.isEmpty() ? null : tip);
            // The back button returns to the parent without sending anything.
            chips.add(pose, x, by + 10, 90, 20, Component.translatable("deal.reignofnether.back"),
                    NationGuiUtil.ChipStyle.NORMAL, true, mouseX, mouseY, this::onClose, null);
            return;
        }
        // View mode: letter then response buttons.
        NationGuiUtil.drawCard(pose, x, y, w, 30, 0xE8D9B0, false);
        if (viewing.hasText()) {
            List<FormattedCharSequence> lines = NationGuiUtil.wrap(
                    Component.literal("\u00AB" + viewing.text + "\u00BB").withStyle(s -> s.withItalic(true)),
                    w - 16);
            int ty = y + 4;
            // At most two wrapped lines are drawn; a longer letter gets an invisible chip over the
            // card that shows the full text as a tooltip.
            for (int i = 0; i < Math.min(2, lines.size()); i++) {
                GuiComponent.drawShadow(pose, font, lines.get(i), x + 8, ty, 0xFFE8D9B0);
                ty += 11;
            }
            if (lines.size() > 2) chips.addInvisible(x, y, w, 30, false, null, List.of(Component.literal(viewing.text)));
        } else GuiComponent.draw(pose, font, I18n.get("deal.reignofnether.no_letter"), x + 8, y + 11, 0xFF9C9689);
        int by = y + 36;
        // The incoming view uses its own warning key when a capitol is involved.
        if (capitol) GuiComponent.drawShadow(pose, font, Component.translatable(viewing.to.equals(me())
                ? "deal.reignofnether.capitol_warning_in" : "deal.reignofnether.capitol_warning"), x, by, 0xFFFF7070);
        by += 12;
        // The id is copied for the button lambdas so they do not read the viewing field.
        int id = viewing.id;
        if (viewing.to.equals(me())) {
            chips.add(pose, x, by, 110, 20, Component.literal("\u2714 ").append(Component.translatable("diplomacy.reignofnether.accept")),
                    NationGuiUtil.ChipStyle.PRIMARY, true, mouseX, mouseY,
                    () -> { NationServerboundPacket.respond(id, true); onClose(); }, null);
            chips.add(pose, x + 114, by, 110, 20, Component.literal("\u2716 ").append(Component.translatable("diplomacy.reignofnether.decline")),
                    NationGuiUtil.ChipStyle.DANGER, true, mouseX, mouseY,
                    () -> { NationServerboundPacket.respond(id, false); onClose(); }, null);
            chips.add(pose, x + 228, by, 150, 20,
                    Component.literal("\u2709 ").append(Component.translatable("deal.reignofnether.reply")),
                    NationGuiUtil.ChipStyle.GOLD, true, mouseX, mouseY, () -> {
                        // Flip the offer into a counter-proposal to the proposer, and carry the
                        // current terms over so the composer opens showing them, ready to change.
                        DealScreen reply = new DealScreen(parent, viewing.from, ask(viewing), give(viewing));
                        // Called before the reply is shown; init never clears these sets and maps,
                        // so the preselection survives into compose mode.
                        reply.prefillAssets(viewing.askBuildings, viewing.giveBuildings,
                                viewing.askUnits, viewing.giveUnits);
                        // The reply's parent is this screen's parent, so leaving the reply skips
                        // this view.
                        minecraft.gui.setScreen(reply);
                    }, List.of(Component.translatable("deal.reignofnether.reply.tooltip")));
        } else {
            chips.add(pose, x, by, 110, 20, Component.literal("\u2716 ").append(Component.translatable("trade.reignofnether.cancel_offer")),
                    NationGuiUtil.ChipStyle.DANGER, true, mouseX, mouseY,
                    () -> { NationServerboundPacket.cancelProposal(id); onClose(); }, null);
        }
        // Seconds by integer division, so 399 ticks shows "19s".
        GuiComponent.draw(pose, font, "\u231B " + viewing.ticksLeft / 20 + "s", x + w - 140, by + 6, 0xFF9C9689);
        chips.add(pose, x + w - 90, by, 90, 20, Component.translatable("deal.reignofnether.back"),
                NationGuiUtil.ChipStyle.NORMAL, true, mouseX, mouseY, this::onClose, null);
    }

    // Counter-proposal: preselect what the original offer named, flipped to our side.
    private void prefillAssets(long[] give, long[] ask, Map<String, Integer> giveU, Map<String, Integer> askU) {
        // Linked collections keep the proposal's order of buildings and units.
        for (long o : give) giveBuildings.add(o);
        for (long o : ask) askBuildings.add(o);
        giveUnits.putAll(giveU);
        askUnits.putAll(askU);
    }

    // ------------------------------------------------------------------- actions

    private void send(int[] giveRes, int[] askRes) {
        // The sets become arrays in selection order. The unit maps are copied into new maps, so
        // the packet receives a snapshot.
        long[] gb = giveBuildings.stream().mapToLong(Long::longValue).toArray();
        long[] ab = askBuildings.stream().mapToLong(Long::longValue).toArray();
        NationServerboundPacket.proposeDeal(type, target, giveRes, askRes, letterBox.getValue(),
                gb, ab, new LinkedHashMap<>(giveUnits), new LinkedHashMap<>(askUnits));
        // When the parent is a NationScreen, it is told a deal was sent before the screen closes.
        if (parent instanceof NationScreen ns) ns.dealSent();
        onClose();
    }

    // ------------------------------------------------------------------- input

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();
        int button = Compat.oldButton(event.button());
        // Chips are tested before fields, so a chip over a box takes the click.
        if (button == 0 && chips.click(mx, my)) {
            // A chip click outside every field drops focus from the edit box, so further typing
            // does not go into it.
            if (getFocused() instanceof EditBox && fields.at(mx, my) == null)
                setFocused(null);
            return true;
        }
        if (button == 0 && fields.click(this, mx, my)) return true;
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double delta) {
        for (int i = 0; i < 4; i++) {
            int[] r = listRects[i];
            // Each wheel step moves one row; scrolling up (positive delta) lowers the offset. The
            // upper limit is applied at the next endList.
            if (r != null && mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]) {
                scroll[i] = Math.max(0, scroll[i] - (int) (delta * ROW));
                return true;
            }
        }
        EditBox box = fields.at(mx, my);
        // Outside the lists, the wheel over a number box changes its value, capped at 999999.
        if (box != null && isNumberBox(box)) {
            NationGuiUtil.wheelNumber(box, delta, 999999);
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, delta);
    }

    @Override
    public void onClose() {
        // Returns to the parent screen instead of closing all screens.
        minecraft.gui.setScreen(parent);
    }
}
