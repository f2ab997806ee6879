/*
 * Keeps the client's copy of the ruler state sent by RulerClientboundPacket (ruler names, gear
 * tiers and deed levels, cooldown deadlines, escort and horse flags, own temporary blocks) and
 * turns it into input handling and drawing. In orthoview on the top-down screen, a Descend button
 * and a gear button sit at the top centre; Descend starts a spot pick that tints a 3x3 footprint
 * and, on a click over the player's own land, asks the server to descend there. Outside orthoview,
 * while this player is a ruler, keys fire deeds, toggle the ruler view, open the gear screen or
 * ascend, and a HUD panel shows resources, fading key hints and the deed slots. The bar layout
 * fields are rewritten by onDrawScreen every frame and read by the click hit tests, so clicks
 * follow what was last drawn.
 */
package com.britenix.reignofnether.ruler;

import com.britenix.reignofnether.compat.GuiComponent;
import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.forge.client.event.InputEvent;
import com.britenix.reignofnether.forge.client.event.RenderGuiEvent;
import com.britenix.reignofnether.forge.client.event.RenderLevelStageEvent;
import com.britenix.reignofnether.forge.client.event.ScreenEvent;
import com.britenix.reignofnether.forge.eventbus.api.EventPriority;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.guiscreen.TopdownGui;
import com.britenix.reignofnether.hud.HudClientEvents;
import com.britenix.reignofnether.nation.NationClient;
import com.britenix.reignofnether.nation.gui.NationGuiUtil;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.player.PlayerClientEvents;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientEvents;
import com.britenix.reignofnether.util.MyRenderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Client-side Ruler mode: synced ruler state, entering/leaving ruler mode,
 * the Descend and gear buttons, the deed keys and the ruler HUD overlay.
 */
public class RulerClient {

    private static final Minecraft MC = Minecraft.getInstance();
    public static final Identifier RULER_ICON = Identifier.fromNamespaceAndPath("reignofnether",
            "textures/icons/items/ruler.png");
    private static final Identifier GEAR_ICON = Identifier.fromNamespaceAndPath("minecraft",
            "textures/item/iron_chestplate.png");
    // Gear slot tiers, then the deed levels in RulerAbilities.Ability order
    private static int[] tiers = {1, 1, 1, 1, 1};

    /**
     * Slots past the end of the synced array read as tier 1, so a short array from the server
     * never throws.
     */
    public static int getTier(RulerGear.Slot slot) {
        return slot.ordinal() < tiers.length ? tiers[slot.ordinal()] : 1;
    }

    /**
     * Deed levels sit after all gear slots: a deed's index is the slot count plus its ordinal. An
     * index past the end reads as 0, which useDeed and drawAbilities treat as locked.
     */
    public static int getDeedLevel(RulerAbilities.Ability ability) {
        int i = RulerGear.Slot.values().length + ability.ordinal();
        return i < tiers.length ? tiers[i] : 0;
    }

    /**
     * Looks the player's name up in the synced ruler set; false before a local player exists.
     */
    public static boolean isMeRuler() {
        return MC.player != null && RulerClientHooks.isRuler(MC.player);
    }

    /**
     * Replaces the whole set, so a player left out of the new list stops counting as a ruler.
     */
    public static void setRulers(List<String> names) {
        RulerClientHooks.rulers.clear();
        RulerClientHooks.rulers.addAll(names);
    }

    /**
     * An empty array is ignored and the previous tiers stay; a non-empty one is cloned so later
     * changes to the caller's array do not leak in.
     */
    public static void setTiers(int[] newTiers) {
        if (newTiers.length > 0)
            tiers = newTiers.clone();
    }

    public static final int KEY_CRY = 21; public static final int KEY_ESCORT = 10;

    // [cry, horse, home] cooldown ticks left, escort count, horse out, ticks left of homecoming channel
    private static final long[] readyAt = new long[3], restTotal = new long[3];
    private static int escortCount = 0;
    private static boolean horseOut = false;
    private static long homeAt = 0L;
    public static final int KEY_HORSE = 11;

    public static final int KEY_HOME = 5;
    /**
     * The first three values are ticks left, turned into absolute millisecond deadlines at 50 ms
     * per tick: 100 ticks gives readyAt = now + 5000 and restTotal = 5000. A zero gives restTotal
     * 1, not 0, so the sweep division in drawAbilities never divides by zero. A homecoming value
     * of 0 or less stores 0, which reads as no channel running. Arrays shorter than six are
     * dropped whole.
     */
    public static void setAbilities(int[] v) {
        if (v.length < 6) return;
        long now = Util.getMillis();
        for (int i = 0; i < 3; i++) {
            readyAt[i] = now + v[i] * 50L;
            restTotal[i] = Math.max(1, v[i] * 50L);
        }
        escortCount = v[3];
        horseOut = v[4] != 0;
        homeAt = v[5] > 0 ? now + v[5] * 50L : 0;
    }

    /**
     * Reads whole x,y,z triples only; a trailing one or two ints are skipped, so seven ints give
     * two positions.
     */
    public static void setOwnBlocks(int[] coords) {
        RulerClientHooks.ownTempBlocks.clear();
        for (int i = 0; i + 2 < coords.length; i += 3)
            RulerClientHooks.ownTempBlocks.add(new BlockPos(coords[i], coords[i + 1], coords[i + 2]));
    }

    /**
     * Any spot pick in progress is dropped and the key hints show for 25 seconds.
     */
    public static void onStart() {
        pickingSpawn = false;
        showHints(25_000);

        // leave orthoview and close any open screen except the gear screen
        if (OrthoviewClientEvents.isEnabled())
            OrthoviewClientEvents.toggleEnable();
        if (MC.gui.screen() != null && !(MC.gui.screen() instanceof RulerGearScreen))
            MC.gui.setScreen(null);
    }

    /**
     * Reverses onStart by switching orthoview back on.
     */
    public static void onEnd() {
        // back to orthoview if the player isn't already in it
        if (!OrthoviewClientEvents.isEnabled())
            OrthoviewClientEvents.toggleEnable();
    }

    public static void requestAscend() {
        RulerServerboundPacket.ascend();
    }

    // ---- the Descend button (top-centre of the HUD) ----

    private static boolean pickingSpawn = false;

    public static boolean isPickingSpawn() { return pickingSpawn; }

    /**
     * A second press cancels silently; starting shows the pick prompt.
     */
    private static void togglePicking() {
        if (pickingSpawn)
            pickingSpawn = false;
        else
            startPicking();
    }

    public static void startPicking() {
        pickingSpawn = true;
        HudClientEvents.showTemporaryMessage(I18n.get("ruler.reignofnether.pick_spot"));
    }

    /**
     * Shared by drawing, clicks and the descend key, so the buttons only react while they could be
     * drawn.
     */
    private static boolean barAvailable() {
        return OrthoviewClientEvents.isEnabled() && PlayerClientEvents.isRTSPlayer
                && MC.gui.screen() instanceof TopdownGui;
    }

    private static final int BAR_H = 22;
    /**
     * Cleared at the start of every screen render, so hit tests fail on frames where the bar was
     * not drawn.
     */
    private static boolean barShown = false;
    private static int barX, barY, barW, gearX, gearW;

    /**
     * Half-open bounds: the pixel at barX + barW already counts as outside.
     */
    private static boolean isOverBar(double mx, double my) {
        return barShown && my >= barY && my < barY + BAR_H && mx >= barX && mx < barX + barW;
    }
    private static boolean isOverGear(double mx, double my) {
        return barShown && my >= barY && my < barY + BAR_H && mx >= gearX && mx < gearX + gearW;
    }

    public static boolean isMouseOverBar(double mx, double my) {
        return isOverBar(mx, my) || isOverGear(mx, my);
    }

    @SubscribeEvent
    public static void onDrawScreen(ScreenEvent.Render.Post evt) {
        barShown = false;
        // Only the screen currently shown draws the bar, not a screen rendering underneath
        // another.
        if (!barAvailable() || evt.getScreen() != MC.gui.screen())
            return;
        GuiGraphicsExtractor pose = evt.getPoseStack();
        Font font = MC.font;
        int mx = evt.getMouseX(), my = evt.getMouseY();

        int screenW = MC.getWindow().getGuiScaledWidth();

        barW = 22;
        gearW = 22;

        // Both buttons are 22 wide with a 3 px gap, 47 in total; on a 320-wide scaled screen barX
        // = (320 - 47) / 2 = 136 and gearX = 161.
        int total = barW + 3 + gearW;
        barX = (screenW - total) / 2;
        barY = 2;
        gearX = barX + barW + 3;
        barShown = true;
        boolean overBar = isOverBar(mx, my), overGear = isOverGear(mx, my);
        // The Descend card stays highlighted for the whole spot pick, not only on hover.
        NationGuiUtil.drawCard(pose, barX, barY, barW, BAR_H, 0xF2C94C, pickingSpawn || overBar);
        NationGuiUtil.drawIcon(pose, RULER_ICON, barX + 3, barY + 3, 16);
        NationGuiUtil.drawCard(pose, gearX, barY, gearW, BAR_H, 0x8A8FA0, overGear
                || MC.gui.screen() instanceof RulerGearScreen);
        NationGuiUtil.drawIcon(pose, GEAR_ICON, gearX + 3, barY + 3, 16);

        if (overBar)
            GuiComponent.tooltip(pose, Minecraft.getInstance().font,
                List.of(Component.translatable("ruler.reignofnether.descend_button").withStyle(ChatFormatting.BOLD),
                        Component.translatable("ruler.reignofnether.descend_button.desc1"),
                        Component.translatable("ruler.reignofnether.descend_button.desc2"),
                        Component.translatable("ruler.reignofnether.descend_button.desc3").withStyle(ChatFormatting.GRAY)),
                mx, my + 8);
        else if (overGear)
            GuiComponent.tooltip(pose, Minecraft.getInstance().font,
                List.of(Component.translatable("ruler.reignofnether.gear_button").withStyle(ChatFormatting.BOLD),
                        Component.translatable("ruler.reignofnether.gear_button.desc")),
                mx, my + 8);
        
    }

    /**
     * Own land means the territory owner at the block's x,z equals this player's name; the height
     * is ignored.
     */
    private static boolean isOwnLand(BlockPos pos) {
        return MC.player != null
                && MC.player.getName().getString().equals(
                        NationClient.getTerritoryOwner(pos.getX(), pos.getZ()));
    }

    // Handles clicks on the buttons and the spot pick; handled clicks are
    // cancelled so they never reach the later click handlers.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseClick(ScreenEvent.MouseButtonPressed.Pre evt) {
        if (!barAvailable() || evt.getScreen() != MC.gui.screen())
            return;
        double mx = evt.getMouseX(), my = evt.getMouseY();

        // Both button checks run before the picking check, so they work whether or not a pick is
        // active.
        if (evt.getButton() == 1 && isOverBar(mx, my)) {
            NationGuiUtil.playClick();
            togglePicking();
            evt.setCanceled(true);
            return;
        }
        if (evt.getButton() == 1 && isOverGear(mx, my)) {
            NationGuiUtil.playClick();
            pickingSpawn = false;
            MC.gui.setScreen(new RulerGearScreen());
            evt.setCanceled(true);
            return;
        }
        // When not picking, or when the pointer is over a HUD button or panel, the click is left
        // uncancelled for other handlers.
        if (!pickingSpawn || HudClientEvents.isMouseOverAnyButtonOrHud())
            return;

        if (evt.getButton() == 3) { // cancels picking
            pickingSpawn = false;
            evt.setCanceled(true);
            return;
        }
        if (evt.getButton() != 1)
            return;
        // Cancelled before the ground checks, so a pick click never falls through, even when it
        // lands off the map or on foreign land.
        evt.setCanceled(true);

        BlockPos ground = CursorClientEvents.getPreselectedBlockPos();
        if (ground == null)
            return;
        if (!isOwnLand(ground)) {
            HudClientEvents.showTemporaryMessage(I18n.get("ruler.reignofnether.not_own_land"));
            return;
        }
        pickingSpawn = false;
        // The spot sent is the block above the picked ground, and picking ends only on success.
        RulerServerboundPacket.descend(ground.above());
    }

    // Green over your own land, red elsewhere.
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent evt) {
        // Draws once per frame at one stage, and only while picking in orthoview.
        if (evt.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || !pickingSpawn || !OrthoviewClientEvents.isEnabled() || MC.level == null)
            return;
        BlockPos ground = CursorClientEvents.getPreselectedBlockPos();
        if (ground == null)
            return;
        // ok picks the tint: (0.3, 1, 0.3) green on own land, else (1, 0.25, 0.3) red; the centre
        // face gets alpha 0.6, the eight around it 0.25.
        boolean ok = isOwnLand(ground);

        // 3x3 footprint around the cursor
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                MyRenderer.drawBlockFace(evt.getPoseStack(), Direction.UP,
                        ground.offset(dx, 0, dz),
                        ok ? 0.3f : 1f, ok ? 1f : 0.25f, 0.3f,
                        dx == 0 && dz == 0 ? 0.6f : 0.25f);
    }

    // ---- keys: descend, gear screen, view toggle and the four deeds ----

    public static final int DESCEND_KEY = 67;
    public static final int GEAR_KEY = 24;

    @SubscribeEvent
    public static void onKey(InputEvent.Key evt) {
        if (evt.getAction() != 1)
            return;
        // Checked before the screen and ruler checks, so the key toggles picking while the
        // top-down screen is open.
        if (evt.getKey() == DESCEND_KEY && barAvailable()) {
            togglePicking();
            return;
        }
        // All keys below need no open screen and a ruler player.
        if (MC.gui.screen() != null || !isMeRuler())
            return;
        if (evt.getKey() == GEAR_KEY) // opened after this press, which the new screen would take as its own key to close
            MC.tell(() -> MC.gui.setScreen(new RulerGearScreen()));
        else if (evt.getKey() == 25) { // toggles the view and re-shows the key hints
            RulerView.toggle();
            showHints(8_000);
        } else if (evt.getKey() == KEY_CRY)
            useDeed(RulerAbilities.Ability.CRY);
        else if (evt.getKey() == KEY_ESCORT)
            useDeed(RulerAbilities.Ability.ESCORT);
        else if (evt.getKey() == KEY_HORSE)
            useDeed(RulerAbilities.Ability.HORSE);
        else if (evt.getKey() == KEY_HOME)
            useDeed(RulerAbilities.Ability.HOME);
        else if (evt.getKey() == DESCEND_KEY) // the descend key again takes the ruler back up
            requestAscend();
    }

    /**
     * A deed with level 0 is refused here with an overlay naming it through a key built from the
     * lowercase enum name, e.g. CRY gives ruler.reignofnether.deed.cry; the server is not
     * contacted.
     */
    private static void useDeed(RulerAbilities.Ability ability) {
        if (getDeedLevel(ability) <= 0 && MC.player != null) {
            MC.player.sendOverlayMessage(Component.translatable("ruler.reignofnether.ability.locked",
                    Component.translatable("ruler.reignofnether.deed." + ability.name().toLowerCase())));
            return;
        }
        RulerServerboundPacket.ability(ability);
    }

    

    // ---- HUD overlay: title, resources (from ResourcesClientEvents), key hints and deeds ----

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post evt) {
        // The overlay is only for the ruler's own view: hidden HUD or orthoview suppresses it.
        if (!isMeRuler() || MC.gui.hud.isHidden() || OrthoviewClientEvents.isEnabled())
            return;
        GuiGraphicsExtractor pose = evt.getPoseStack();
        Font font = MC.font;
        int x = 6, y = 6;

        Component title = Component.translatable("ruler.reignofnether.overlay_title")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
        Resources res = ResourcesClientEvents.getOwnResources();
        Component resLine = res == null ? null : Component.translatable("ruler.reignofnether.overlay_resources",
                res.food, res.wood, res.ore);

        // deed hints fade beside the always-on common line
        long now = Util.getMillis();
        // Alpha is the time left in seconds clamped to 0..1, so the hints fade out over the last
        // second: 500 ms left gives 0.5.
        float hintAlpha = Math.max(0f, Math.min(1f, (hintsUntil - now) / 1000f));
        List<String> keys = new ArrayList<>();

        if (hintAlpha > 0)
            keys.addAll(RulerView.isActive()
                    ? List.of("ruler.reignofnether.overlay_keys.view1", "ruler.reignofnether.overlay_keys.view_bow",
                          "ruler.reignofnether.overlay_keys.view_moves", "ruler.reignofnether.overlay_keys.view2",
                          "ruler.reignofnether.overlay_keys.view3", "ruler.reignofnether.overlay_keys.deeds")
                    : List.of("ruler.reignofnether.overlay_keys.first_person",
                          "ruler.reignofnether.overlay_keys.deeds"));
        // Always added last, so the panel keeps at least this line when the fading hints are gone.
        keys.add("ruler.reignofnether.overlay_keys.common");

        // The title width includes the 20 px taken by the icon beside it.
        int w = 20 + font.width(title);
        if (resLine != null)
            w = Math.max(w, font.width(resLine));
        for (String k : keys)
            w = Math.max(w, font.width(Component.translatable(k)));
        w = Math.max(w, 127); // wide enough for the deed strip plus the dodge slot
        // Heights: 20 for the title row, 11 for resources, 10 per key line, 4 of spacing, 22 for
        // the slots and 20 for the channel bar. With resources, three key lines and no channel: 20
        // + 11 + 30 + 4 + 22 = 87.
        int h = 20 + (resLine != null ? 11 : 0) + 10 * keys.size() + 4 + 22 + (homeAt > now ? 20 : 0);

        // The backdrop reaches 4 px past the content on every side; the second fill is a 1 px gold
        // strip along its top.
        GuiComponent.fill(pose, x - 4, y - 4, x + w + 4, y + h + 4, 0x80101418);
        GuiComponent.fill(pose, x - 4, y - 4, x + w + 4, y - 3, 0x70F2C94C);

        NationGuiUtil.drawIcon(pose, RULER_ICON, x, y, 16);
        GuiComponent.drawShadow(pose, font, title, x + 20, y + 4, 0xFFFFFF);
        y += 20;

        if (resLine != null) {
            GuiComponent.drawShadow(pose, font, resLine, x, y, 0xE8E8E8);
            y += 11;
        }
        for (String k : keys) {
            boolean fades = !k.endsWith(".common"); // deed hints fade, commands stay solid
            // Faded lines keep alpha at least 8; 0.5 gives round(127.5) = 128.
            int a = fades ? Math.max(8, Math.round(255 * hintAlpha)) : 255;
            GuiComponent.drawShadow(pose, font, Component.translatable(k), x, y, a << 24 | 0xB8B8B8);
            y += 10;
        }
        // Slots start 4 px below the last key line, matching the 4 in the height sum.
        drawAbilities(pose, x, y + 4);

        // aim cursor while in the ruler view and no other screen is open
        if (RulerView.isActive() && MC.gui.screen() == null)
            RulerCombatClient.drawCursor(pose);

    }

    private static long hintsUntil = 0;

    // (Re)shows the key hints for at least forMillis
    public static void showHints(long forMillis) {
        // Taking the maximum means a shorter request never cuts off hints already showing longer.
        hintsUntil = Math.max(hintsUntil, Util.getMillis() + forMillis);
    }

    /**
     * Builds a new stack on every call, once per slot per frame.
     */
    public static ItemStack deedIcon(RulerAbilities.Ability ability) {
        ItemStack stack = switch (ability) {
            case CRY -> new ItemStack(Items.GOAT_HORN);
            case ESCORT -> new ItemStack(Items.SHIELD);
            case HORSE -> new ItemStack(Items.SADDLE);
            case HOME -> new ItemStack(Items.BELL);
        };
        return stack;
    }

    // The four deed slots with key, level pips, cooldown sweep and escort count;
    // then the dodge slot in the ruler view and the homecoming channel bar.
    

    private static void drawAbilities(GuiGraphicsExtractor pose, int x, int y) {
        Font font = MC.font;
        long now = Util.getMillis();
        RulerAbilities.Ability[] deeds = RulerAbilities.Ability.values();
        String[] keys = {"R", "G", "H", "B"};
        int[] rest = {0, -1, 1, 2}; // -1 = no cooldown to sweep
        boolean[] lit = {false, escortCount > 0, horseOut, homeAt > now}; // lit while the deed's effect is up
        int size = 22, gap = 3;
        for (int i = 0; i < 4; i++) {
            // Slots step by 25 px (22 wide plus a 3 px gap), so the four deeds span 97 px.
            int sx = x + i * (size + gap), level = getDeedLevel(deeds[i]);
            NationGuiUtil.drawCard(pose, sx, y, size, size, lit[i] ? 0xF2C94C : 0x8A8FA0, lit[i]);
            pose.item(deedIcon(deeds[i]), sx + 3, y + 3);
            pose.pose().pushMatrix();
            pose.pose().translate(0, 0);

            // The matrix is popped before continue so every push is matched.
            if (level <= 0) { // locked
                GuiComponent.fill(pose, sx + 1, y + 1, sx + size - 1, y + size - 1, 0xC0101010);
                GuiComponent.drawShadow(pose, font, keys[i], sx + 2, y + 1, 0x808080);
                pose.pose().popMatrix();
                continue;
            }
            // One 2x2 pip per level, right to left in 3 px steps: level 3 fills x offsets 18, 15
            // and 12 from the slot's left edge.
            for (int d = 0; d < level; d++)
                GuiComponent.fill(pose, sx + size - 4 - d * 3, y + 2, sx + size - 2 - d * 3, y + 4, 0xFFF2C94C);
            // cooldown sweep with the seconds left in the middle
            if (rest[i] >= 0 && readyAt[rest[i]] > now) {
                long left = readyAt[rest[i]] - now;
                // The dark fill rises from the bottom in proportion to time left: 2500 of 5000 ms
                // gives ceil(22 * 0.5) = 11 px, and the label reads ceil(2.5) = 3.
                int h = (int) Math.ceil(size * Math.min(1.0, left / (double) restTotal[rest[i]]));
                GuiComponent.fill(pose, sx + 1, y + size - h, sx + size - 1, y + size - 1, 0xB0000000);
                String secs = String.valueOf((int) Math.ceil(left / 1000.0));
                GuiComponent.drawShadow(pose, font, secs, sx + (size - font.width(secs)) / 2f, y + 7, 0xFFFFFF);
            }
            GuiComponent.drawShadow(pose, font, keys[i], sx + 2, y + 1, 0xF2C94C);
            // Slot 1 has no sweep (its rest entry is -1), so the count has that corner to itself.
            if (i == 1 && escortCount > 0) { // live escort count, bottom right
                String n = String.valueOf(escortCount);
                GuiComponent.drawShadow(pose, font, n, sx + size - 1 - font.width(n), y + size - 9, 0xFFFFFF);
            }
            pose.pose().popMatrix();
        }

        // fifth slot - the dodge, only in the ruler view
        if (RulerView.isActive()) {
            // x offset is 4 * 25 + 5 = 105, so the slot ends at 127, the panel's minimum width.
            int sx = x + 4 * (size + gap) + 5; // extra gap - dodge is not a deed
            NationGuiUtil.drawCard(pose, sx, y, size, size, 0x8AB8E0, false);
            pose.item(new ItemStack(Items.FEATHER), sx + 3, y + 3);
            float rollRest = RulerCombatClient.dodgeRest();
            // rollRest is the fraction of the dodge cooldown left; 0 or less draws no sweep.
            if (rollRest > 0) {
                int h = (int) Math.ceil(size * rollRest);
                GuiComponent.fill(pose, sx + 1, y + size - h, sx + size - 1, y + size - 1, 0xB0000000);
                String secs = String.valueOf((int) Math.ceil(RulerCombatClient.dodgeRestMs() / 1000.0));
                GuiComponent.drawShadow(pose, font, secs, sx + (size - font.width(secs)) / 2f, y + 7, 0xFFFFFF);
            }
            GuiComponent.drawShadow(pose, font, "Sh", sx + 2, y + 1, 0x8AD0FF);
        }

        // homecoming channel bar under the slots
        if (homeAt > now) {
            int w = 4 * size + 3 * gap;
            // The full channel length comes from the HOME level; done is the elapsed fraction,
            // e.g. 2 s left of 8 s gives 0.75 of the 97 px bar filled.
            double total = RulerAbilities.homeSeconds(getDeedLevel(RulerAbilities.Ability.HOME)) * 1000.0;
            double done = 1.0 - Math.min(1.0, (homeAt - now) / total);
            int by = y + size + 3;
            GuiComponent.fill(pose, x, by, x + w, by + 4, 0xA0101010);
            GuiComponent.fill(pose, x, by, x + (int) (w * done), by + 4, 0xFFB57BFF);
            GuiComponent.drawShadow(pose, font, Component.translatable("ruler.reignofnether.ability.home_channel"),
                    x, by + 6, 0xD8C8FF);
        }
    }
}
