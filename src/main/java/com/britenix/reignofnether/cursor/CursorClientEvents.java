/*
 * Runs the orthoview RTS cursor on the client. Each client tick rebuilds the preselection: units
 * inside the drag box, or the unit under the cursor, plus the block the cursor points at. Mouse
 * press, drag and release events share the down and drag positions, which together decide between
 * a click and a box. On release they replace or extend the unit or building selection. A right
 * press sends a move or attack order, or sets a rally point. A left press with an armed action
 * uses that action at the cursor, or starts the match for a start button.
 */
package com.britenix.reignofnether.cursor;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.building.ProductionBuilding;
import com.britenix.reignofnether.fogofwar.FogOfWarClientEvents;
import com.britenix.reignofnether.forge.client.event.ScreenEvent;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.eventbus.api.EventPriority;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.hud.HudClientEvents;
import com.britenix.reignofnether.hud.buttons.StartButtons;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.minimap.MinimapClientEvents;
import com.britenix.reignofnether.nation.NationFounding;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.player.PlayerServerboundPacket;
import com.britenix.reignofnether.unit.Relationship;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.packets.UnitActionServerboundPacket;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The RTS cursor in orthoview: what lies under it (block, unit), box selection with the left
 * button, orders with the right button, and the armed left-click action of an ability button.
 */
public class CursorClientEvents {
    private static final Minecraft MC = Minecraft.getInstance();
    // SDL mouse buttons
    private static final int LEFT = 1;
    private static final int RIGHT = 3;
    // a drag shorter than this (GUI pixels) is a click, not a box
    private static final float MIN_BOX_SIZE = 4;
    /**
     * Used by both ray casts. The block ray samples every 0.25 blocks, so it checks up to 1200
     * points.
     */
    private static final double RAY_LENGTH = 300;

    /**
     * The action an ability button armed. While it is set, the next left press uses it instead of
     * starting a selection.
     */
    private static @Nullable UnitAction leftClickAction = null;
    private static @Nullable Identifier selectedStartFactionId = null;
    private static @Nullable BlockPos preselectedBlockPos = null;
    // GUI coordinates of the left press and of the drag so far; null while not pressed
    private static @Nullable Vec2 cursorLeftClickDownPos = null;
    private static @Nullable Vec2 cursorLeftClickDragPos = null;
    /**
     * Starts at -1 so the first real cursor reading counts as a move.
     */
    private static double lastMouseX = -1, lastMouseY = -1;

    public static @Nullable UnitAction getLeftClickAction() {
        return leftClickAction;
    }

    public static void setLeftClickAction(@Nullable UnitAction action) {
        leftClickAction = action;
    }

    public static @Nullable Identifier getSelectedStartFactionId() {
        return selectedStartFactionId;
    }

    public static void setSelectedStartFactionId(@Nullable Identifier id) {
        selectedStartFactionId = id;
    }

    public static @Nullable BlockPos getPreselectedBlockPos() {
        return preselectedBlockPos;
    }

    /**
     * A click becomes a box once either axis reaches MIN_BOX_SIZE. For example, a press at (100,
     * 100) dragged to (102, 105) has a y gap of 5, so it is a box.
     */
    public static boolean isBoxSelecting() {
        return cursorLeftClickDownPos != null && cursorLeftClickDragPos != null
                && (Math.abs(cursorLeftClickDownPos.x - cursorLeftClickDragPos.x) >= MIN_BOX_SIZE
                || Math.abs(cursorLeftClickDownPos.y - cursorLeftClickDragPos.y) >= MIN_BOX_SIZE);
    }

    private static double mouseX() {
        return MC.mouseHandler.getScaledXPos(MC.getWindow());
    }

    private static double mouseY() {
        return MC.mouseHandler.getScaledYPos(MC.getWindow());
    }

    // ===== what is under the cursor =====

    /** The first block (or fluid) the view ray through a GUI point meets. */
    public static @Nullable BlockPos getBlockAt(double guiX, double guiY) {
        if (MC.level == null)
            return null;
        Vec3 start = OrthoviewClientEvents.screenToWorldRayStart(guiX, guiY);
        Vec3 dir = OrthoviewClientEvents.getLookVector();
        BlockPos last = null;
        // Repeated samples in the same cell are skipped. Air, and non-solid blocks without fluid
        // (such as flowers), let the ray pass through.
        for (double t = 0; t < RAY_LENGTH; t += 0.25) {
            BlockPos bp = BlockPos.containing(start.add(dir.scale(t)));
            if (bp.equals(last))
                continue;
            last = bp;
            BlockState bs = MC.level.getBlockState(bp);
            if (!bs.isAir() && (bs.isSolid() || !bs.getFluidState().isEmpty()))
                return bp;
        }
        // Null here means nothing solid or fluid lies within RAY_LENGTH.
        return null;
    }

    /** The nearest live unit the view ray through a GUI point passes through. */
    public static @Nullable LivingEntity getUnitAt(double guiX, double guiY) {
        Vec3 start = OrthoviewClientEvents.screenToWorldRayStart(guiX, guiY);
        Vec3 end = start.add(OrthoviewClientEvents.getLookVector().scale(RAY_LENGTH));
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity le : UnitClientEvents.getAllUnits()) {
            if (!FogOfWarClientEvents.isEntityVisible(le))
                continue;
            // The box is widened by 0.2 so thin mobs are easier to hit. The closest entry point
            // along the ray wins.
            var hit = le.getBoundingBox().inflate(0.2).clip(start, end);
            if (hit.isPresent() && hit.get().distanceToSqr(start) < bestDist) {
                bestDist = hit.get().distanceToSqr(start);
                best = le;
            }
        }
        return best;
    }

    private static List<LivingEntity> getUnitsInBox(Vec2 a, Vec2 b) {
        // The corners are sorted, so a drag in any direction gives the same box.
        float x0 = Math.min(a.x, b.x), x1 = Math.max(a.x, b.x), y0 = Math.min(a.y, b.y), y1 = Math.max(a.y, b.y);
        List<LivingEntity> units = new ArrayList<>();
        for (LivingEntity le : UnitClientEvents.getAllUnits()) {
            // A unit counts as inside when the screen point of its mid-height lies in the box. The
            // box takes units of every owner; the release handler filters them.
            Vec2 p = OrthoviewClientEvents.worldToScreen(le.position().add(0, le.getBbHeight() / 2, 0));
            if (p.x >= x0 && p.x <= x1 && p.y >= y0 && p.y <= y1 && FogOfWarClientEvents.isEntityVisible(le))
                units.add(le);
        }
        return units;
    }

    private static boolean isOwned(Entity e) {
        return UnitClientEvents.getPlayerToEntityRelationship(e) == Relationship.OWNED;
    }

    // ===== events =====

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent evt) {
        // Only the END phase runs, so the preselection is rebuilt once per tick.
        if (evt.phase != TickEvent.Phase.END)
            return;
        List<LivingEntity> preselected = UnitClientEvents.getPreselectedUnits();
        // The shared preselection list is emptied every tick and filled again below, so it never
        // keeps stale units.
        preselected.clear();
        // With no world or player, all cursor state is dropped, including an armed action and a
        // drag in progress.
        if (MC.level == null || MC.player == null) {
            preselectedBlockPos = null;
            leftClickAction = null;
            cursorLeftClickDownPos = null;
            cursorLeftClickDragPos = null;
            return;
        }
        if (!OrthoviewClientEvents.isEnabled()) {
            // first person: what the crosshair looks at
            HitResult hit = MC.hitResult;
            preselectedBlockPos = hit instanceof BlockHitResult bhr && hit.getType() == HitResult.Type.BLOCK
                    ? bhr.getBlockPos() : null;
            cursorLeftClickDownPos = null;
            cursorLeftClickDragPos = null;
            return;
        }
        double mx = mouseX(), my = mouseY();
        // the real cursor moved: it is the drag's end (tests move it by events instead)
        if ((mx != lastMouseX || my != lastMouseY) && cursorLeftClickDownPos != null)
            cursorLeftClickDragPos = new Vec2((float) mx, (float) my);
        lastMouseX = mx;
        lastMouseY = my;

        // A box preselects the units inside it and the block under the drag end. A plain hover
        // preselects only the single unit under the cursor.
        if (isBoxSelecting()) {
            preselected.addAll(getUnitsInBox(cursorLeftClickDownPos, cursorLeftClickDragPos));
            Vec2 end = cursorLeftClickDragPos;
            preselectedBlockPos = getBlockAt(end.x, end.y);
        } else {
            LivingEntity under = getUnitAt(mx, my);
            if (under != null)
                preselected.add(under);
            preselectedBlockPos = getBlockAt(mx, my);
        }
    }

    // ahead of building placement, which disarms itself on the same click
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onMousePress(ScreenEvent.MouseButtonPressed.Post evt) {
        // Returns while a building is being placed, so that placement click is not also read as a
        // selection or an order.
        if (!OrthoviewClientEvents.isEnabled() || MC.level == null || MC.player == null
                || BuildingClientEvents.getBuildingToPlace() != null)
            return;
        double x = evt.getMouseX(), y = evt.getMouseY();
        // the HUD and the minimap take their own clicks
        if (HudClientEvents.isMouseOverAnyButtonOrHud(x, y) || MinimapClientEvents.isPointInsideMinimap(x, y))
            return;
        // Stored at press time, so the release handler can still find a building at the clicked
        // block.
        preselectedBlockPos = getBlockAt(x, y);
        if (evt.getButton() == LEFT) {
            if (leftClickAction != null) {
                useLeftClickAction(getUnitAt(x, y), preselectedBlockPos);
            } else {
                cursorLeftClickDownPos = new Vec2((float) x, (float) y);
                // Drag starts equal to down, giving a zero-size drag that stays a click until the
                // cursor moves MIN_BOX_SIZE.
                cursorLeftClickDragPos = cursorLeftClickDownPos;
            }
        } else if (evt.getButton() == RIGHT) {
            // With an action armed, a right click only disarms it and gives no order.
            if (leftClickAction != null)
                leftClickAction = null;
            else
                giveOrder(getUnitAt(x, y), preselectedBlockPos);
        }
    }

    @SubscribeEvent
    public static void onMouseDrag(ScreenEvent.MouseDragged.Pre evt) {
        // Only a drag of the left button, after a press this class accepted, moves the drag end.
        if (cursorLeftClickDownPos != null && evt.getMouseButton() == LEFT)
            cursorLeftClickDragPos = new Vec2((float) evt.getMouseX(), (float) evt.getMouseY());
    }

    @SubscribeEvent
    public static void onMouseRelease(ScreenEvent.MouseButtonReleased.Post evt) {
        if (evt.getButton() != LEFT || cursorLeftClickDownPos == null)
            return;
        cursorLeftClickDragPos = new Vec2((float) evt.getMouseX(), (float) evt.getMouseY());
        // Decided from the release point. A drag that grew and came back within MIN_BOX_SIZE of
        // the press counts as a click.
        boolean box = isBoxSelecting();
        List<LivingEntity> picked = box ? getUnitsInBox(cursorLeftClickDownPos, cursorLeftClickDragPos)
                : new ArrayList<>();
        if (!box) {
            LivingEntity under = getUnitAt(evt.getMouseX(), evt.getMouseY());
            if (under != null)
                picked.add(under);
        }
        // Cleared before selecting, so the next tick's preselection no longer shows a box.
        cursorLeftClickDownPos = null;
        cursorLeftClickDragPos = null;

        // a box takes only own units when it holds any
        if (box && picked.stream().anyMatch(CursorClientEvents::isOwned))
            picked.removeIf(e -> !isOwned(e));
        // Holding shift adds to both the unit selection and the building selection; otherwise both
        // are replaced.
        boolean add = Keybindings.shiftMod.isDown();
        if (!add)
            UnitClientEvents.clearSelectedUnits();
        picked.forEach(UnitClientEvents::addSelectedUnit);

        // a click on a building selects it instead
        List<Building> selectedBuildings = BuildingClientEvents.getSelectedBuildings();
        if (!add)
            selectedBuildings.clear();
        // A building is picked only by a click that hit no unit, never by a box.
        if (picked.isEmpty() && !box && preselectedBlockPos != null) {
            Building building = BuildingUtils.findBuilding(true, preselectedBlockPos);
            if (building != null && !selectedBuildings.contains(building))
                selectedBuildings.add(building);
        }
        HudClientEvents.setLowestCdHudEntity();
    }

    // ===== orders =====

    private static String playerName() {
        // Gives an empty name when there is no player, so ownerName comparisons then fail.
        return MC.player == null ? "" : MC.player.getName().getString();
    }

    private static int[] ownSelectedIds() {
        // Only owned units get orders, even when others are selected.
        return UnitClientEvents.getSelectedUnits().stream().filter(CursorClientEvents::isOwned)
                .mapToInt(Entity::getId).toArray();
    }

    /**
     * A right click: move there, or at a unit or building under the cursor, attack or follow it (the server decides).
     * With no own unit selected, it sets the rally point of the selected own production building: the unit or the spot.
     */
    private static void giveOrder(@Nullable LivingEntity target, @Nullable BlockPos pos) {
        int[] ids = ownSelectedIds();
        // A click that hit neither a unit nor a block sends nothing.
        if (target == null && pos == null)
            return;
        if (ids.length == 0) {
            // Each owned selected production building gets a MOVE with no units and its own
            // origin. With a unit under the cursor, that unit's id goes as the target, and -1 is
            // sent otherwise.
            for (Building building : BuildingClientEvents.getSelectedBuildings())
                if (building instanceof ProductionBuilding && building.ownerName.equals(playerName()))
                    UnitActionServerboundPacket.sendToServer(playerName(), UnitAction.MOVE, target == null ? -1 : target.getId(),
                            new int[0], pos, building.originPos, false);
            return;
        }
        // Hostility is checked only for a ground click. A click on a unit always becomes the
        // general MOVE order, for the server to read.
        if (target == null && pos != null) {
            Building building = BuildingUtils.findBuilding(true, pos);
            if (building != null && BuildingClientEvents.getPlayerToBuildingRelationship(building) == Relationship.HOSTILE) {
                UnitActionServerboundPacket.sendToServer(playerName(), UnitAction.ATTACK_BUILDING, -1, ids, pos,
                        building.originPos, Keybindings.shiftMod.isDown());
                return;
            }
        }
        UnitClientEvents.sendUnitCommandManual(UnitAction.MOVE, target == null ? -1 : target.getId(), ids, pos);
    }

    /** A left click with an armed action: a start, or the selected units (or the selected building) use it at the cursor. */
    private static void useLeftClickAction(@Nullable LivingEntity target, @Nullable BlockPos pos) {
        UnitAction action = leftClickAction;
        // A start button's action maps to a faction, while ability actions map to null.
        Faction startFaction = StartButtons.getFaction(action);
        if (startFaction != null) {
            // a start button: the match starts on the clicked ground, once the nation is founded
            if (pos != null) {
                leftClickAction = null;
                NationFounding.requireFoundingThen(startFaction, () -> PlayerServerboundPacket.startRTS(startFaction,
                        pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5));
            }
            return;
        }
        boolean keepArmed = false;
        int[] ids = ownSelectedIds();
        if (ids.length > 0) {
            // the client side of each ability gives its own feedback (messages, sounds)
            for (LivingEntity le : UnitClientEvents.getSelectedUnits()) {
                if (!(le instanceof Unit unit) || !isOwned(le))
                    continue;
                for (Ability ability : unit.getAbilities()) {
                    // Abilities on cooldown are skipped locally, but the command below is still
                    // sent for every owned selected unit.
                    if (ability.action != action || !ability.isOffCooldown())
                        continue;
                    keepArmed |= !ability.oneClickOneUse;
                    // Abilities that cannot target entities are aimed at the block, even when a
                    // unit was clicked.
                    if (target != null && ability.canTargetEntities)
                        ability.use(MC.level, unit, target);
                    else
                        ability.use(MC.level, unit, pos);
                }
            }
            // One command covers all owned selected units, sent after the local uses.
            UnitClientEvents.sendUnitCommandManual(action, target == null ? -1 : target.getId(), ids, pos);
        } else {
            for (Building building : BuildingClientEvents.getSelectedBuildings()) {
                // Only the first owned selected building gets to use the action, because of the
                // break after its abilities. Unowned buildings are skipped first.
                if (!building.ownerName.equals(playerName()))
                    continue;
                for (Ability ability : building.abilities) {
                    if (ability.action != action || !ability.isOffCooldown())
                        continue;
                    keepArmed |= !ability.oneClickOneUse;
                    // The building version passes the clicked unit, which can be null. Each
                    // matching ability sends its own packet with the building's origin.
                    ability.use(MC.level, building, target);
                    UnitActionServerboundPacket.sendToServer(playerName(), action,
                            target == null ? -1 : target.getId(), new int[0], pos, building.originPos, false);
                }
                break;
            }
        }
        // The action stays armed if any ability used is not one-click-one-use, or while shift is
        // held. For example, a shift-click lets the same action be used again on the next click.
        if (!keepArmed && !Keybindings.shiftMod.isDown())
            leftClickAction = null;
    }
}
