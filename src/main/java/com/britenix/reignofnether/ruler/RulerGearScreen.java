/*
 * Draws a non-pausing screen where the player's nation resources buy kit tier upgrades and deed
 * levels, and rebuilds every clickable chip on each frame. extractRenderState clears the shared
 * chip list, lays out a panel, then draws either one row per gear slot or one row per deed,
 * depending on the static tab flag. Each row reads its tier or level from RulerClient and
 * registers its button and tooltip in that chip list. mouseClicked then gives left clicks to the
 * same list, so a click acts on the chips the last frame registered. Buying sends an upgrade or
 * learn packet to the server, and init asks the server for fresh ruler data.
 */
package com.britenix.reignofnether.ruler;

import com.britenix.reignofnether.compat.Compat;
import com.britenix.reignofnether.compat.GuiComponent;
import com.britenix.reignofnether.nation.gui.NationGuiUtil;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientEvents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * The ruler's screen: kit upgrades and deeds, paid for with nation resources.
 */
public class RulerGearScreen extends Screen implements NationGuiUtil.AutoScaledScreen {
    // Which tab the screen opens on.
    private static boolean deedsTab = false;

    /**
     * The flag is static, so the choice outlives this instance and can be set before the screen
     * opens. The tab chips write the same flag, so the last tab viewed is also the one the next
     * opening shows.
     */
    public static void showDeedsTab(boolean deeds) {
        deedsTab = deeds;
    }

    public RulerGearScreen() {
        super(Component.translatable("ruler.reignofnether.screen_title"));
    }


    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }

    public void resize(int pWidth, int pHeight) {
        // The given dimensions are ignored; sizing is left entirely to NationGuiUtil's
        // auto-scaling helper.
        NationGuiUtil.resizeAutoScaled(this, Minecraft.getInstance());
    }

    @Override
    protected void init() {
        // Asks the server for current ruler state each time the screen initialises, so the tiers
        // and levels read while rendering get refreshed.
        RulerServerboundPacket.request();
    }


    // Resource colours.
    private static final int COL_FOOD = 0xFFE8C547;
    private static final int COL_WOOD = 0xFFC89A62;
    private static final int COL_ORE = 0xFFAFC0D2;
    /**
     * Used for unaffordable amounts in the icon rows, the cost text and the "can't afford" tooltip
     * line.
     */
    private static final int COL_BAD = 0xFFE06060; // can't afford

    /**
     * Filled anew on every render. It holds the click actions and tooltips that mouseClicked and
     * the tooltip lookup use, so it only reflects the frame last drawn.
     */
    private final NationGuiUtil.ChipList chips = new NationGuiUtil.ChipList();


    @Override
    public void extractRenderState(GuiGraphicsExtractor pose, int pMouseX, int pMouseY, float pPartialTick) {
        // Clearing first stops chips from the previous frame, such as the other tab's buttons,
        // from staying clickable.
        chips.clear();

        // ---- layout ------------------------------------------------------------
        int rowH = 38;
        // Capped at 440 px, and on narrow windows shrunk to leave a 12 px margin on each side.
        int width = Math.min(440, this.width - 24);
        // The height comes from the slot count on both tabs: a 76 px header, 42 px per row (38
        // plus a 4 px gap) and a 44 px footer. With four slots this gives 76 + 168 + 44 = 288.
        int height = 76 + RulerGear.Slot.values().length * (rowH + 4) + 44;
        int x0 = (this.width - width) / 2;
        // Never closer than 8 px to the top, even when the panel is taller than the window.
        int y0 = Math.max(8, (this.height - height) / 2);

        NationGuiUtil.drawPanel(pose, x0, y0, width, height);
        NationGuiUtil.drawTitleBar(pose, x0 + 4, y0 + 4, width - 8, 24);

        NationGuiUtil.drawIcon(pose, RulerClient.RULER_ICON, x0 + 10, y0 + 8, 16);
        GuiComponent.drawShadow(pose, this.font,
                this.title.copy().withStyle(s -> s.withBold(true)),
                x0 + 32, y0 + 12, 0xFFF2C94C);

        // Resources: the kit/improvements are bought with these.
        Resources res = ResourcesClientEvents.getOwnResources();
        // With no resources known, the stock is not drawn and every cost below counts as
        // unaffordable.
        if (res != null) {
            int[] stock = {res.food, res.wood, res.ore};
            // Right-aligned: the start x is the panel's right edge minus 12 minus the measured
            // width. showZeros is true, so an empty stock still shows 0.
            drawAmounts(pose, stock, null, true,
                    x0 + width - 12 - amountsWidth(stock, true), y0 + 11);
        }

        int col0 = x0 + 12;
        int colW = width - 24;
        int y = y0 + 34;

        // Tabs: the kit and the sworn deeds share one screen.
        int tabW = (colW - 6) / 2;
        // The two tabs split the column with a 6 px gap. The active one gets the TAB_ACTIVE style,
        // and their click actions only flip the static flag, which takes effect on the next frame.
        chips.add(pose, col0, y, tabW, 16,
                Component.translatable("ruler.reignofnether.tab.kit"),
                deedsTab ? NationGuiUtil.ChipStyle.NORMAL : NationGuiUtil.ChipStyle.TAB_ACTIVE,
                true, pMouseX, pMouseY, () -> deedsTab = false, null);
        chips.add(pose, col0 + tabW + 6, y, tabW, 16,
                Component.translatable("ruler.reignofnether.tab.deeds"),
                deedsTab ? NationGuiUtil.ChipStyle.TAB_ACTIVE : NationGuiUtil.ChipStyle.NORMAL,
                true, pMouseX, pMouseY, () -> deedsTab = true, null);
        y += 24;

        if (deedsTab) {
            NationGuiUtil.drawHeaderRule(pose,
                    Component.translatable("ruler.reignofnether.deeds_header").getString(),
                    col0, y, colW);
            y += 14;
            // The ability switches below have no default, so this loop draws exactly the four
            // deeds CRY, ESCORT, HORSE and HOME.
            for (RulerAbilities.Ability ability : RulerAbilities.Ability.values()) {
                drawDeedRow(pose, ability, res, col0, y, colW, rowH, pMouseX, pMouseY);
                y += rowH + 4;
            }
        } else {
            NationGuiUtil.drawHeaderRule(pose,
                    Component.translatable("ruler.reignofnether.kit_header").getString(),
                    col0, y, colW);
            y += 14;
            for (RulerGear.Slot slot : RulerGear.Slot.values()) {
                drawSlotRow(pose, slot, res, col0, y, colW, rowH, pMouseX, pMouseY);
                y += rowH + 4;
            }
        }

        y += 4;
        // The descend button appears only with orthoview on and while the player is not the ruler.
        // If orthoview is off and the player is not the ruler, nothing is drawn here.
        if (OrthoviewClientEvents.isEnabled() && !RulerClient.isMeRuler()) {
            int dW = 150;
            chips.add(pose, x0 + (width - dW) / 2, y, dW, 18,
                    Component.translatable("ruler.reignofnether.descend_button"),
                    NationGuiUtil.ChipStyle.GOLD, true, pMouseX, pMouseY,
                    () -> {
                        // The screen closes before picking starts, so the picking step runs with
                        // this screen already gone.
                        onClose();
                        RulerClient.startPicking();
                    },
                    List.of(
                            Component.translatable("ruler.reignofnether.descend_button.desc1"),
                            Component.translatable("ruler.reignofnether.descend_button.desc2")));
        } else if (RulerClient.isMeRuler()) {
            GuiComponent.drawCenteredString(pose, this.font,
                    Component.translatable("ruler.reignofnether.screen_on_foot"),
                    x0 + width / 2, y + 5, 0xFF9C9689);
        }

        GuiComponent.drawCenteredString(pose, this.font,
                Component.translatable("ruler.reignofnether.screen_footer"),
                x0 + width / 2, y0 + height - 14, 0xFF9C9689);

        // Super draws after the panel, and the tooltip comes last so it sits on top of everything.
        super.extractRenderState(pose, pMouseX, pMouseY, pPartialTick);
        List<Component> tip = chips.getTooltip(pMouseX, pMouseY);
        // Null when the mouse is not over a chip that carries a tooltip.
        if (tip != null)
            GuiComponent.tooltip(pose, Minecraft.getInstance().font, tip, pMouseX, pMouseY);
    }


    private void drawSlotRow(GuiGraphicsExtractor pose, RulerGear.Slot slot, Resources res,
                             int x, int y, int width, int rowH, int mouseX, int mouseY) {
        int tier = RulerClient.getTier(slot);
        // Tier 5 is the top of the five-pip ladder; the card border turns gold there.
        boolean maxed = tier >= 5;
        NationGuiUtil.drawCard(pose, x, y, width, rowH, maxed ? 0xF2C94C : 0x8A8FA0, false);

        // Current improvement, on a recessed square.
        drawSlotBack(pose, x + 8, y + 11, 16);
        pose.item(new ItemStack(RulerGear.getIcon(slot, tier)), x + 8, y + 11);

        int tx = x + 32;
        Component name = RulerGear.slotName(slot).copy().withStyle(s -> s.withBold(true));
        GuiComponent.drawShadow(pose, this.font, name, tx, y + 6, 0xFFEDE6D6);
        Component tierName = RulerGear.tierName(slot, tier);
        GuiComponent.drawShadow(pose, this.font, tierName,
                tx + this.font.width(name) + 6, y + 6, 0xFFF2C94C);

        // The 5-pip ladder.
        NationGuiUtil.Quads q = NationGuiUtil.quads(pose);
        // Each pip steps 11 px: a 9 px dark frame with a 7 px fill, lit gold when its index is at
        // most the tier. At tier 2, pips 1 and 2 are gold and 3 to 5 are grey. The ladder spans
        // 4*11 + 9 = 53 px.
        for (int s = 1; s <= 5; s++) {
            int px = tx + (s - 1) * 11;
            q.rect(px, y + 19, px + 9, y + 23, 0xFF07080C);
            q.rect(px + 1, y + 20, px + 8, y + 22, s <= tier ? 0xFFF2C94C : 0xFF30343F);
        }
        q.end();

        int bW = 86;
        int bx = x + width - 6 - bW;
        // A maxed slot shows a disabled chip with its own tooltip and returns before any cost
        // lookup.
        if (maxed) {
            chips.add(pose, bx, y + 10, bW, 18,
                    Component.translatable("ruler.reignofnether.maxed"),
                    NationGuiUtil.ChipStyle.TAB_ACTIVE, false, mouseX, mouseY, null,
                    List.of(Component.translatable("ruler.reignofnether.maxed.tooltip")));
            return;
        }

        // Next tier: its item next to the buy button, its cost shown with
        // icons inside the card where it cannot crowd the labels.
        ResourceCost cost = RulerGear.getCost(slot, tier + 1);
        // With no cost for the next tier, the row gets no button at all.
        if (cost == null)
            return;
        // Affordable only when resources are known and all three stocks cover the cost.
        boolean canAfford = res != null && res.food >= cost.food && res.wood >= cost.wood && res.ore >= cost.ore;

        // The next tier's item sits 22 px left of the button, on the same recessed square.
        int nx = bx - 22;
        drawSlotBack(pose, nx, y + 11, 16);
        pose.item(new ItemStack(RulerGear.getIcon(slot, tier + 1)), nx, y + 11);

        // This coloured text form of the cost is used only in the tooltip; the card shows the icon
        // form.
        MutableComponent line = Component.empty();
        appendCost(line, cost.food, res == null ? 0 : res.food, COL_FOOD,
                "ruler.reignofnether.cost.food");
        appendCost(line, cost.wood, res == null ? 0 : res.wood, COL_WOOD,
                "ruler.reignofnether.cost.wood");
        appendCost(line, cost.ore, res == null ? 0 : res.ore, COL_ORE,
                "ruler.reignofnether.cost.ore");
        drawCostIcons(pose, cost, res, tx + 55 + 6, y + 17); // sits just past the tier pips

        List<Component> tooltip = new ArrayList<>();
        tooltip.add(Component.translatable("ruler.reignofnether.upgrade.tooltip",
                RulerGear.slotName(slot), RulerGear.tierName(slot, tier + 1)));
        tooltip.add(line);
        if (!canAfford)
            tooltip.add(Component.translatable("ruler.reignofnether.upgrade.cant_afford")
                    .withStyle(s -> s.withColor(COL_BAD)));

        // The chip is clickable only when affordable. Clicking sends an upgrade request for this
        // slot and changes nothing locally.
        chips.add(pose, bx, y + 10, bW, 18,
                Component.translatable("ruler.reignofnether.upgrade"),
                canAfford ? NationGuiUtil.ChipStyle.PRIMARY : NationGuiUtil.ChipStyle.NORMAL,
                canAfford, mouseX, mouseY,
                () -> RulerServerboundPacket.upgrade(slot),
                tooltip);
    }

    // One-line stats each ability level adds — shown now (if owned) and for
    // the next level (so every upgrade is self-explanatory before you buy).
    private static Component deedStats(RulerAbilities.Ability ability, int lv) {
        // The switch has no default, so adding an ability fails to compile until it gets a stats
        // line. HORSE armour text comes from a per-level key, e.g. level 2 reads
        // "ruler.reignofnether.deed.horse.armor.2".
        return switch (ability) {
            case CRY -> Component.translatable("ruler.reignofnether.deed.cry.stats",
                    RulerAbilities.cryRadius(lv), RulerAbilities.crySeconds(lv),
                    RulerAbilities.cryCooldownSeconds(lv));
            case ESCORT -> Component.translatable("ruler.reignofnether.deed.escort.stats",
                    RulerAbilities.escortSize(lv));
            case HORSE -> Component.translatable("ruler.reignofnether.deed.horse.stats",
                    RulerAbilities.horseSpeedShown(lv), RulerAbilities.horseHealth(lv),
                    Component.translatable("ruler.reignofnether.deed.horse.armor." + lv));
            case HOME -> Component.translatable("ruler.reignofnether.deed.home.stats",
                    RulerAbilities.homeSeconds(lv), RulerAbilities.homeCooldownSeconds(lv));
        };
    }

    private void drawDeedRow(GuiGraphicsExtractor pose, RulerAbilities.Ability ability, Resources res,
                             int x, int y, int width, int rowH, int mouseX, int mouseY) {
        // Level 0 means the deed is not learned yet; 3 is the top level.
        int lv = RulerClient.getDeedLevel(ability);
        boolean maxed = lv >= 3;
        // The key prefix comes from the lowercased enum name, e.g. HORSE gives
        // "ruler.reignofnether.deed.horse". The ".desc" key builds on it.
        String k = "ruler.reignofnether.deed." + ability.name().toLowerCase();
        // The border is gold when maxed, grey when learned and darker when still locked.
        NationGuiUtil.drawCard(pose, x, y, width, rowH, maxed ? 0xF2C94C : lv > 0 ? 0x8A8FA0 : 0x50545F, false);

        drawSlotBack(pose, x + 8, y + 11, 16);
        pose.item(RulerClient.deedIcon(ability), x + 8, y + 11);

        int tx = x + 32;
        Component name = Component.translatable(k).withStyle(s -> s.withBold(true));
        GuiComponent.drawShadow(pose, this.font, name, tx, y + 6, lv > 0 ? 0xFFEDE6D6 : 0xFF9C9689);
        // Its binding from the keybind screen, after the deed's name.
        String key = switch (ability) {
            case CRY -> "R";
            case ESCORT -> "G";
            case HORSE -> "H";
            case HOME -> "B";
        };
        // The letters are fixed per ability in the switch above and wrapped in brackets, e.g.
        // "[H]" for HORSE.
        String keyName = "[" + key + "]";
        GuiComponent.drawShadow(pose, this.font, keyName,
                tx + this.font.width(name) + 6, y + 6, 0xFFF2C94C);

        // Level pips.
        NationGuiUtil.Quads q = NationGuiUtil.quads(pose);
        // Same pip geometry as the kit ladder but with three pips, spanning 2*11 + 9 = 31 px. That
        // is why textX starts 33 + 6 past tx.
        for (int s = 1; s <= 3; s++) {
            int px = tx + (s - 1) * 11;
            q.rect(px, y + 19, px + 9, y + 23, 0xFF07080C);
            q.rect(px + 1, y + 20, px + 8, y + 22, s <= lv ? 0xFFF2C94C : 0xFF30343F);
        }
        q.end();

        // Current effect (or the locked notice) in the text column, trimmed
        // so it stops short of the button.
        int bW = maxed ? Math.max(56, this.font.width(Component.translatable("ruler.reignofnether.maxed")) + 14) : 86;
        int bx = x + width - 6 - bW;
        Component now = lv > 0 ? deedStats(ability, lv)
                : Component.translatable("ruler.reignofnether.deed.locked");
        int textX = tx + 33 + 6; // just past the level pips
        // The text is trimmed to end 6 px before the button.
        GuiComponent.draw(pose, this.font, fit(now, (bx - 6) - textX), textX, y + 18,
                lv > 0 ? 0xFFEDE6D6 : 0xFF9C9689);

        if (maxed) {
            // A maxed deed's tooltip repeats its name and description, then the current stats in
            // gold.
            chips.add(pose, bx, y + 10, bW, 18,
                    Component.translatable("ruler.reignofnether.maxed"),
                    NationGuiUtil.ChipStyle.TAB_ACTIVE, false, mouseX, mouseY, null,
                    List.of(
                            Component.translatable(k).withStyle(s -> s.withBold(true)),
                            Component.translatable(k + ".desc"),
                            now.copy().withStyle(s -> s.withColor(0xFFF2C94C))));
            return;
        }

        ResourceCost cost = RulerAbilities.getCost(ability, lv + 1);
        // With no cost for the next level, no button is added.
        if (cost == null)
            return;
        boolean canAfford = res != null && res.food >= cost.food && res.wood >= cost.wood && res.ore >= cost.ore;

        MutableComponent cline = Component.empty();
        appendCost(cline, cost.food, res == null ? 0 : res.food, COL_FOOD, "ruler.reignofnether.cost.food");
        appendCost(cline, cost.wood, res == null ? 0 : res.wood, COL_WOOD, "ruler.reignofnether.cost.wood");
        appendCost(cline, cost.ore, res == null ? 0 : res.ore, COL_ORE, "ruler.reignofnether.cost.ore");
        // The cost rides left of the button when the text column has clear
        // room (wide cards); on narrow cards the tooltip carries it instead —
        // icons must never paint over the sentence.
        int costW = costIconsWidth(cost);
        int costX = bx - 8 - costW;
        // Icons are drawn only if they would start more than 8 px past the end of the name and key
        // label. Otherwise the tooltip's cost line is the only place the cost appears.
        if (costX > tx + this.font.width(name) + 6 + this.font.width(keyName) + 8)
            drawCostIcons(pose, cost, res, costX, y + 5);

        List<Component> tooltip = new ArrayList<>();
        tooltip.add(Component.translatable(k).withStyle(s -> s.withBold(true)));
        tooltip.add(Component.translatable(k + ".desc"));
        // Current stats appear only once the deed is learned; the next level's stats are always
        // listed.
        if (lv > 0)
            tooltip.add(now);
        tooltip.add(Component.translatable("ruler.reignofnether.deed.next_level",
                lv + 1, deedStats(ability, lv + 1)).withStyle(s -> s.withColor(0xFFF2C94C)));
        // Only CRY adds an extra effects line, keyed by the next level, e.g. ".effects.1" when
        // learning it.
        if (ability == RulerAbilities.Ability.CRY)
            tooltip.add(Component.translatable("ruler.reignofnether.deed.cry.effects." + (lv + 1)));
        tooltip.add(cline);
        if (!canAfford)
            tooltip.add(Component.translatable("ruler.reignofnether.upgrade.cant_afford")
                    .withStyle(s -> s.withColor(COL_BAD)));
        // The label reads learn at level 0 and upgrade after that, but both send the same learn
        // packet for the ability.
        chips.add(pose, bx, y + 10, bW, 18,
                Component.translatable(lv == 0 ? "ruler.reignofnether.learn" : "ruler.reignofnether.upgrade"),
                canAfford ? NationGuiUtil.ChipStyle.PRIMARY : NationGuiUtil.ChipStyle.NORMAL,
                canAfford, mouseX, mouseY, () -> RulerServerboundPacket.learn(ability), tooltip);
    }


    private static void drawSlotBack(GuiGraphicsExtractor pose, int x, int y, int size) {
        NationGuiUtil.Quads q = NationGuiUtil.quads(pose);
        // A 2 px dark frame around a gradient square 1 px larger than the icon on each side.
        q.rect(x - 2, y - 2, x + size + 2, y + size + 2, 0xFF07080C);
        q.grad(x - 1, y - 1, x + size + 1, y + size + 1, 0xFF141720, 0xFF262B38);
        q.end();
    }

    private static final Identifier ICON_FOOD = Identifier.fromNamespaceAndPath("reignofnether", "textures/icons/items/wheat.png");
    private static final Identifier ICON_WOOD = Identifier.fromNamespaceAndPath("reignofnether", "textures/icons/items/wood.png");
    private static final Identifier ICON_ORE = Identifier.fromNamespaceAndPath("reignofnether", "textures/icons/items/iron_ore.png");
    /**
     * Index 0 is food, 1 wood and 2 ore; drawAmounts and amountsWidth rely on this order, and COLS
     * keeps the same order.
     */
    private static final Identifier[] ICONS = {ICON_FOOD, ICON_WOOD, ICON_ORE};
    private static final int[] COLS = {COL_FOOD, COL_WOOD, COL_ORE};

    // A cost in resource-item icons ("1 🌾") instead of words.
    private void drawCostIcons(GuiGraphicsExtractor pose, ResourceCost cost, Resources res, int x, int y) {
        int[] need = {cost.food, cost.wood, cost.ore};
        // Unknown resources become all zeros, so every positive amount is tinted red.
        int[] have = res == null ? new int[3] : new int[]{res.food, res.wood, res.ore};
        drawAmounts(pose, need, have, false, x, y);
    }

    private int costIconsWidth(ResourceCost cost) {
        return amountsWidth(new int[]{cost.food, cost.wood, cost.ore}, false);
    }

    // Draws "icon n" pairs for every non-zero amount (or every amount when
    // showZeros); tinted red when unaffordable.
    private void drawAmounts(GuiGraphicsExtractor pose, int[] need, int[] have, boolean showZeros, int x, int y) {
        // Each shown pair advances x by the 11 px icon slot, the number's width and a 6 px gap.
        for (int i = 0; i < 3; i++) {
            if (need[i] <= 0 && !showZeros)
                continue;
            NationGuiUtil.drawIcon(pose, ICONS[i], x, y, 9);
            String n = String.valueOf(need[i]);
            GuiComponent.drawShadow(pose, this.font, n, x + 11, y + 1,
                    have != null && have[i] < need[i] ? COL_BAD : COLS[i]);
            x += 11 + this.font.width(n) + 6;
        }
    }

    private int amountsWidth(int[] amounts, boolean showZeros) {
        int w = 0;
        for (int n : amounts)
            if (n > 0 || showZeros)
                w += 11 + this.font.width(String.valueOf(n)) + 6;
        // Adds the same per-pair advance as drawAmounts, then drops the trailing 6 px gap. For {5,
        // 0, 0} without zeros this gives 11 + the width of "5". An empty result is clamped to 0.
        return Math.max(0, w - 6);
    }

    // Trims overlong rows so they can never paint over the buttons.
    private Component fit(Component text, int maxWidth) {
        // Fitting text comes back untouched. Trimmed text is flattened to a plain string carrying
        // only the root style, so sibling colours are lost.
        if (this.font.width(text) <= maxWidth)
            return text;
        String s = text.getString();
        // Characters are removed one at a time until the text plus an ellipsis fits. If nothing
        // fits, the result is a lone ellipsis.
        while (!s.isEmpty() && this.font.width(s + "…") > maxWidth)
            s = s.substring(0, s.length() - 1);
        return Component.literal(s.stripTrailing() + "…").withStyle(text.getStyle());
    }

    // Appends one coloured cost part ("10 Food")
    private static void appendCost(MutableComponent line, int need, int have, int goodCol, String key) {
        // Parts with a zero cost are left out of the line.
        if (need <= 0)
            return;
        // The line starts empty, so the two-space separator goes only between parts.
        if (!line.getSiblings().isEmpty())
            line.append(Component.literal("  "));
        line.append(Component.translatable(key, need).withStyle(s -> s.withColor(have >= need ? goodCol : COL_BAD)));
    }


    @Override
    public boolean mouseClicked(MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
        double mouseX = mouseButtonEvent.x();
        double mouseY = mouseButtonEvent.y();
        // Compat.oldButton turns the event's button into the older int form. Only button 0 reaches
        // the chips.
        int button = Compat.oldButton(mouseButtonEvent.button());
        // True when a chip at that point took the click, which stops super from handling it too.
        if (button == 0 && this.chips.click(mouseX, mouseY))
            return true;
        return super.mouseClicked(mouseButtonEvent, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        int keyCode = keyEvent.key();
        int scanCode = keyEvent.keycode();
        int modifiers = keyEvent.modifiers();
        // This key closes the screen.
        if (keyCode == 24) {
            // The close consumes the event; any other key falls through to the default Screen
            // handling.
            this.onClose();
            return true;
        }
        return super.keyPressed(keyEvent);
    }
}
