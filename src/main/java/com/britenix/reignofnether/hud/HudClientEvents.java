package com.britenix.reignofnether.hud;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.ProductionBuilding;
import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.forge.client.event.ScreenEvent;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.guiscreen.TopdownGui;
import com.britenix.reignofnether.hud.buttons.HelperButtons;
import com.britenix.reignofnether.hud.buttons.SelectionButtons;
import com.britenix.reignofnether.hud.buttons.StartButtons;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.orthoview.RtsCameraKeys;
import com.britenix.reignofnether.player.PlayerClientEvents;
import com.britenix.reignofnether.unit.Relationship;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/**
 * The RTS HUD in orthoview: the buttons of the selected unit (the HUD's focused one) or of the
 * selected building along the bottom left, the helper buttons, short messages, and the clicks
 * and hotkeys that press the buttons. Layout is worked out every tick; nothing is drawn.
 */
public class HudClientEvents {
    private static final Minecraft MC = Minecraft.getInstance();
    private static final int LEFT = 1;
    private static final int RIGHT = 3;
    private static final int MARGIN = 4;
    /**
     * Buttons in a row sit two GUI pixels apart, so each one takes Button.SIZE plus 2.
     */
    private static final int STEP = Button.SIZE + 2;
    // top-left resources panel
    private static final int RES_PANEL_W = 110;
    private static final int RES_PANEL_H = 42;

    // the selected unit whose buttons the HUD shows
    private static @Nullable LivingEntity hudSelectedEntity = null;
    /**
     * Rebuilt from scratch by every layout() call, so holding a reference only shows the buttons
     * as of the last layout.
     */
    private static final List<Button> renderedButtons = new ArrayList<>();
    // x1, y1, x2, y2 of every panel the HUD covers, GUI pixels
    private static final List<int[]> hudZones = new ArrayList<>();

    public static void showTemporaryMessage(String msg) {
        ReignOfNether.LOGGER.info("[hud] {}", msg);
    }

    public static List<Button> getRenderedButtons() {
        return renderedButtons;
    }

    /** The HUD shows the selected unit whose abilities are readiest (least cooldown left in all). */
    public static void setLowestCdHudEntity() {
        // Stays null when no selected entity is a Unit, which leaves the bottom-left row empty.
        hudSelectedEntity = null;
        float lowest = Float.MAX_VALUE;
        for (LivingEntity le : UnitClientEvents.getSelectedUnits()) {
            if (!(le instanceof Unit unit))
                continue;
            float cd = 0;
            for (Ability ability : unit.getAbilities())
                cd += ability.getCooldown();
            // Strict less-than keeps the first listed unit on a tie, and a unit with no abilities
            // scores 0 and wins.
            if (cd < lowest) {
                lowest = cd;
                hudSelectedEntity = le;
            }
        }
        layout();
    }

    public static boolean isMouseOverAnyButtonOrHud() {
        return isMouseOverAnyButtonOrHud(MC.mouseHandler.getScaledXPos(MC.getWindow()),
                MC.mouseHandler.getScaledYPos(MC.getWindow()));
    }

    public static boolean isMouseOverAnyButtonOrHud(double x, double y) {
        if (!OrthoviewClientEvents.isEnabled())
            return false;
        for (Button b : renderedButtons)
            if (b.isMouseOver(x, y))
                return true;
        for (int[] z : hudZones)
            if (x >= z[0] && x < z[2] && y >= z[1] && y < z[3])
                return true;
        return false;
    }

    /** The top y of the bottom-left panels that reach left of panelRight (screenHeight if none). */
    public static int getHudTopLeft(int panelRight, int screenHeight) {
        int top = screenHeight;
        for (int[] z : hudZones)
            if (z[0] < panelRight && z[1] > screenHeight / 2)
                top = Math.min(top, z[1]);
        return top;
    }

    /** The bottom y of the top-left panels that reach left of panelRight (0 if none). */
    public static int getHudBottomTopLeft(int panelRight, int screenHeight) {
        int bottom = 0;
        for (int[] z : hudZones)
            if (z[0] < panelRight && z[1] <= screenHeight / 2)
                bottom = Math.max(bottom, z[3]);
        return bottom;
    }

    private static boolean isOwned(LivingEntity le) {
        return UnitClientEvents.getPlayerToEntityRelationship(le) == Relationship.OWNED;
    }

    /** Which buttons show and where: the focused unit's abilities, else the selected building's buttons. */
    private static void layout() {
        renderedButtons.clear();
        hudZones.clear();
        if (!OrthoviewClientEvents.isEnabled() || MC.player == null)
            return;
        int w = MC.getWindow().getGuiScaledWidth(), h = MC.getWindow().getGuiScaledHeight();
        // The resources panel is covered whenever orthoview is on, even with nothing selected.
        hudZones.add(new int[] {0, 0, RES_PANEL_W, RES_PANEL_H});
        // a player not in the match yet picks a faction to start as, below the resources panel
        if (!PlayerClientEvents.isRTSPlayer)
            placeRow(StartButtons.buttons, RES_PANEL_H + MARGIN);

        List<Button> row = new ArrayList<>();
        List<Button> upperRow = new ArrayList<>();
        List<Button> queueRow = new ArrayList<>();
        if (hudSelectedEntity instanceof Unit unit && isOwned(hudSelectedEntity)) {
            row.addAll(unit.getAbilityButtons());
            row.addAll(SelectionButtons.forUnit(hudSelectedEntity));
        } else if (UnitClientEvents.getSelectedUnits().isEmpty()) {
            List<Building> buildings = BuildingClientEvents.getSelectedBuildings();
            // Only the first selected building counts, and only when this player owns it.
            if (!buildings.isEmpty() && buildings.get(0).ownerName.equals(MC.player.getName().getString())) {
                row.addAll(buildings.get(0).abilityButtons);
                if (buildings.get(0) instanceof ProductionBuilding pb) {
                    upperRow.addAll(pb.productionButtons);
                    queueRow.addAll(SelectionButtons.queue(pb));
                }
            }
        }
        // Hidden buttons are dropped before placing, so the rest close up with no gaps.
        row.removeIf(b -> b.isHidden.get());
        upperRow.removeIf(b -> b.isHidden.get());
        placeRow(row, h - MARGIN - Button.SIZE);
        placeRow(upperRow, h - MARGIN - Button.SIZE - STEP);
        // the queue above the production buttons, the item in production first
        placeRow(queueRow, h - MARGIN - Button.SIZE - STEP * 2);
        // Any selection reserves the panel, even an unowned unit that shows no buttons.
        if (!row.isEmpty() || !upperRow.isEmpty() || !UnitClientEvents.getSelectedUnits().isEmpty()) {
            // The queue row only adds height when there is a production row under it.
            int rows = upperRow.isEmpty() ? 1 : queueRow.isEmpty() ? 2 : 3;
            // At least six buttons wide, so eight abilities give a zone of MARGIN * 2 + STEP * 8.
            int cols = Math.max(6, Math.max(row.size(), Math.max(upperRow.size(), queueRow.size())));
            hudZones.add(new int[] {0, h - MARGIN * 2 - STEP * rows, MARGIN * 2 + STEP * cols, h});
        }
        // helper buttons sit at the bottom right, left of the minimap
        Button chat = HelperButtons.chatButton;
        chat.x = w - 130 - Button.SIZE;
        chat.y = h - MARGIN - Button.SIZE;
        renderedButtons.add(chat);
    }

    private static void placeRow(List<Button> buttons, int y) {
        int x = MARGIN;
        for (Button b : buttons) {
            b.x = x;
            b.y = y;
            renderedButtons.add(b);
            x += STEP;
        }
    }

    /** A key over the orthoview screen: the camera toggle, escape, or a button's hotkey. */
    public static boolean onKeyPressed(int key) {
        if (Keybindings.toggleOrthoview.matches(key)) {
            OrthoviewClientEvents.toggleEnable();
            return true;
        }
        if (Keybindings.cancel.matches(key)) {
            CursorClientEvents.setLeftClickAction(null);
            return true;
        }
        // WASD may belong to the camera
        if (RtsCameraKeys.takesKey(key))
            return false;
        // Laid out again first so hotkeys match the current selection, not the one from the last
        // tick.
        layout();
        // Iterates a copy, because a press can lead to layout(), which clears and refills this
        // list mid-loop.
        for (Button b : new ArrayList<>(renderedButtons))
            if (b.checkPressed(key))
                return true;
        return false;
    }

    // ===== events =====

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent evt) {
        // Runs once per tick, in the END phase only.
        if (evt.phase != TickEvent.Phase.END)
            return;
        List<LivingEntity> selected = UnitClientEvents.getSelectedUnits();
        // The focused unit is dropped once it leaves the selection, and another selected unit is
        // picked in its place.
        if (hudSelectedEntity != null && !selected.contains(hudSelectedEntity))
            hudSelectedEntity = null;
        if (hudSelectedEntity == null && !selected.isEmpty())
            setLowestCdHudEntity();
        layout();
    }

    @SubscribeEvent
    public static void onMousePress(ScreenEvent.MouseButtonPressed.Post evt) {
        // another window over the view (e.g. the nation screen) takes its own clicks
        if (!(evt.getScreen() instanceof TopdownGui) || evt.getButton() != LEFT && evt.getButton() != RIGHT)
            return;
        // The first button that takes the click ends the loop. The copy guards against a press
        // that lays the HUD out again.
        for (Button b : new ArrayList<>(renderedButtons))
            if (b.checkClicked(evt.getMouseX(), evt.getMouseY(), evt.getButton() == LEFT))
                return;
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post evt) {
        if (!(evt.getScreen() instanceof TopdownGui))
            return;
        for (Button b : new ArrayList<>(renderedButtons))
            b.render(evt.getPoseStack(), b.x, b.y, evt.getMouseX(), evt.getMouseY());
        // Tooltips come after all buttons so that they draw on top of them.
        for (Button b : renderedButtons)
            if (b.isMouseOver(evt.getMouseX(), evt.getMouseY()))
                b.renderTooltip(evt.getPoseStack(), evt.getMouseX(), evt.getMouseY());
    }
}
