/*
 * Runs the client-side wall tool, which has two modes: drawing runs of wall from post to post, and
 * upgrading a connected chain of palisade to stone. The two ability buttons start a mode. The
 * high-priority mouse and key handlers then cancel the events they use, so other handlers do not
 * see them. Every level render refreshes a throttled preview of the current drag, draws it and
 * draws a HUD panel. Clicks send place, upgrade and cancel requests through WallServerboundPacket.
 * All handlers share the static mode, anchor, gate and cannon flags, undo stack and preview cache,
 * and losing availability stops the tool in the mouse and render handlers.
 */
package com.britenix.reignofnether.building.walls;

import com.mojang.blaze3d.vertex.PoseStack;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingBlock;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.compat.BlockDraw;
import com.britenix.reignofnether.compat.GuiComponent;
import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.fogofwar.FogOfWarClientEvents;
import com.britenix.reignofnether.forge.client.event.RenderLevelStageEvent;
import com.britenix.reignofnether.forge.client.event.ScreenEvent;
import com.britenix.reignofnether.forge.eventbus.api.EventPriority;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.guiscreen.TopdownGui;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.hud.HudClientEvents;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.minimap.MinimapClientEvents;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.research.ResearchClient;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientEvents;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;
import com.britenix.reignofnether.util.MyRenderer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The build tool for walls. While active, captures the mouse clicks and its own keys.
 */
public class WallClient {

    /**
     * Cached client instance; every handler reads the level, player, screen and font through it.
     */
    private static final Minecraft MC = Minecraft.getInstance();

    public static final Identifier WALL_ICON =
            Identifier.fromNamespaceAndPath("minecraft", "textures/block/spruce_log.png");
    public static final Identifier STONE_ICON =
            Identifier.fromNamespaceAndPath("minecraft", "textures/block/stone_bricks.png");

    /**
     * OFF makes every handler return at once; DRAW and UPGRADE choose which click handler, render
     * path and HUD panel run.
     */
    private enum Mode { OFF, DRAW, UPGRADE }

    /**
     * The single tool state that every handler checks first and that isActive reports.
     */
    private static Mode mode = Mode.OFF;

    // Drawing state
    private static @Nullable BlockPos lastPost = null;   // the already-placed end of the run being drawn
    private static boolean gateNext = false;            // the segment leaving lastPost casts a gate
    private static boolean cannonNext = false;          // the segment leaving lastPost becomes a cannon
    /**
     * Stack of start and end pairs for each segment sent in this drawing session, newest at the
     * head because push and poll both use the head; undo pops it and ownPosts offers its ends as
     * snap targets.
     */
    private static final Deque<BlockPos[]> laid = new ArrayDeque<>();   // undoable segment ends
    /**
     * Compared squared against horizontal distance, so the limit is 6.25: a post 2 blocks off in X
     * and 1 in Z (5) snaps, but one 2 and 2 off (8) does not.
     */
    private static final double SNAP_RANGE = 2.5;       // snap onto own posts

    /**
     * Cached layouts for the drag from lastPost to the target; the previewFrom, previewTo, flag
     * and time fields are the cache key refreshPreview checks before recomputing.
     */
    private static List<WallRules.Layout> preview = List.of();
    private static @Nullable BlockPos previewFrom = null, previewTo = null;
    private static boolean previewGate = false, previewCannon = false;
    /**
     * Time in milliseconds of the last recompute; setting it to 0 forces the next refreshPreview
     * to rebuild, since 0 is always more than 400 ms in the past.
     */
    private static long previewAt = 0;

    // -------------------- capitol gate --------------------

    private static boolean hasCapitol() {
        // True when any one of the three named buildings is finished or the cheat is active; both
        // buttons are gated on it.
        return BuildingClientEvents.hasFinishedBuilding("Town Centre")
                || BuildingClientEvents.hasFinishedBuilding("Mausoleum")
                || BuildingClientEvents.hasFinishedBuilding("Central Portal")
                || ResearchClient.hasCheat("modifythephasevariance");
    }

    /**
     * Local player's name, falling back to an empty string when there is no player; used for
     * ownership checks and the faction lookup.
     */
    private static String me() {
        return MC.player != null ? MC.player.getName().getString() : "";
    }

    /**
     * Translates the key with the given format arguments and wraps the text in the style, giving
     * one tooltip line.
     */
    private static FormattedCharSequence line(String key, Style style, Object... args) {
        return FormattedCharSequence.forward(I18n.get(key, args), style);
    }

    // -------------------- buttons --------------------

    public static AbilityButton getBuildButton() {
        // The first supplier reports whether drawing is on and the third gates on hasCapitol;
        // startDrawing is passed as the action, and 300, 300 are format arguments to the cannon
        // tooltip line.
        return new AbilityButton(
                "Wall",
                WALL_ICON,
                null,
                () -> mode == Mode.DRAW,
                () -> false,
                WallClient::hasCapitol,
                WallClient::startDrawing,
                null,
                List.of(
                        line("wall.reignofnether.button", Style.EMPTY.withBold(true)),
                        line("wall.reignofnether.button.cost", Style.EMPTY.withColor(0xE0C080)),
                        FormattedCharSequence.forward("", Style.EMPTY),
                        line("wall.reignofnether.button.tooltip1", Style.EMPTY),
                        line("wall.reignofnether.button.tooltip2", Style.EMPTY),
                        line("wall.reignofnether.button.tooltip3", Style.EMPTY),
                        line("wall.reignofnether.button.tooltip_cannon", Style.EMPTY.withColor(0xE0C080), 300, 300),
                        line("wall.reignofnether.button.tooltip_archers", Style.EMPTY),
                        line("wall.reignofnether.button.tooltip4", Style.EMPTY.withColor(0xA0A0A0))
                ),
                null
        );
    }

    /**
     * Same shape as the build button, but the gate also needs WallRules.canBuildStone for the
     * local player, and the action is startUpgrading.
     */
    public static AbilityButton getUpgradeButton() {
        return new AbilityButton(
                "Strengthen walls",
                STONE_ICON,
                null,
                () -> mode == Mode.UPGRADE,
                () -> false,
                () -> hasCapitol() && WallRules.canBuildStone(true, me()),
                WallClient::startUpgrading,
                null,
                List.of(
                        line("wall.reignofnether.upgrade_button", Style.EMPTY.withBold(true)),
                        line("wall.reignofnether.upgrade_button.cost", Style.EMPTY.withColor(0xE0C080)),
                        FormattedCharSequence.forward("", Style.EMPTY),
                        line("wall.reignofnether.upgrade_button.tooltip1", Style.EMPTY),
                        line("wall.reignofnether.upgrade_button.tooltip2", Style.EMPTY),
                        line("wall.reignofnether.upgrade_button.tooltip3", Style.EMPTY.withColor(0xA0A0A0),
                                2)
                ),
                null
        );
    }

    // -------------------- modes --------------------

    public static void startDrawing() {
        // Resets all drawing state, so a new session starts with no anchor, no pending gate or
        // cannon and an empty undo stack.
        mode = Mode.DRAW;
        lastPost = null;
        gateNext = false;
        cannonNext = false;
        laid.clear();
        preview = List.of();
        BuildingClientEvents.setBuildingToPlace(null);  // wall takes over placement until stopped
    }

    /**
     * Clears only the anchor; the flags, undo stack and preview stay, and the upgrade paths do not
     * read them.
     */
    public static void startUpgrading() {
        mode = Mode.UPGRADE;
        lastPost = null;
        BuildingClientEvents.setBuildingToPlace(null);
    }

    /**
     * Called by key 41, after an upgrade is sent, on a click over the HUD, and whenever the mouse
     * or render handler finds the tool unavailable.
     */
    public static void stop() {
        mode = Mode.OFF;
        lastPost = null;
        gateNext = false;
        cannonNext = false;
        laid.clear();
        preview = List.of();
    }

    public static boolean isActive() {
        return mode != Mode.OFF;
    }

    /**
     * Needs the orthographic view, a TopdownGui screen, a level and player, and no other building
     * chosen for placement, so picking a building elsewhere ends the wall tool.
     */
    private static boolean available() {
        return OrthoviewClientEvents.isEnabled()
                && MC.gui.screen() instanceof TopdownGui
                && MC.level != null && MC.player != null
                && BuildingClientEvents.getBuildingToPlace() == null;
    }

    /**
     * Entity ids of the selected units that are WorkerUnits, in selection order; the array is
     * empty when none are selected.
     */
    private static int[] selectedWorkerIds() {
        List<Integer> ids = new ArrayList<>();
        for (LivingEntity e : UnitClientEvents.getSelectedUnits())
            if (e instanceof WorkerUnit)
                ids.add(e.getId());
        return ids.stream().mapToInt(i -> i).toArray();
    }

    /**
     * Wall style derived from the local player's faction, or 0 while no level is loaded.
     */
    private static int myStyle() {
        return MC.level == null ? 0 : WallRules.styleOf(NationUtil.getFaction(MC.level, me()));
    }

    // -------------------- snapping --------------------

    private static List<BlockPos> ownPosts() {
        List<BlockPos> posts = new ArrayList<>();
        String me = me();
        for (WallSegment w : WallRules.walls(true)) {
            if (!w.ownerName.equals(me)) continue;
            posts.add(w.plan.start);
            posts.add(w.plan.end);
        }
        for (BlockPos[] s : laid) {
            posts.add(s[0]);
            posts.add(s[1]);
        }
        if (lastPost != null) posts.add(lastPost);
        return posts;
    }

    /** Nearest own wall post (or run anchor) within snap range, ignoring lastPost itself. */
    private static @Nullable BlockPos nearestPost(BlockPos near) {
        // Starts the best distance at the squared range, so only posts within range qualify; using
        // <= lets a later post at equal distance win. Compares X and Z only, and skips any post in
        // lastPost's column so a run cannot snap back onto its own start.
        BlockPos best = null;
        double bestDist = SNAP_RANGE * SNAP_RANGE;
        for (BlockPos p : ownPosts()) {
            double dx = p.getX() - near.getX(), dz = p.getZ() - near.getZ();
            double d = dx * dx + dz * dz;
            if (d <= bestDist && (lastPost == null || p.getX() != lastPost.getX() || p.getZ() != lastPost.getZ())) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }

    /** Locks the target to 0/45/90 degrees off the given post. */
    private static BlockPos lockAngle(BlockPos from, BlockPos to) {
        // Keeps Y from the target. From (0,0) to (10,3): 10 >= 2*3, so it locks to (10,0). To
        // (5,4): neither axis dominates 2:1, so d = round(4.5) = 5 and the result is the diagonal
        // (5,5).
        int dx = to.getX() - from.getX(), dz = to.getZ() - from.getZ();
        int ax = Math.abs(dx), az = Math.abs(dz);
        if (ax >= 2 * az) return new BlockPos(to.getX(), to.getY(), from.getZ());
        if (az >= 2 * ax) return new BlockPos(from.getX(), to.getY(), to.getZ());
        int d = Math.round((ax + az) / 2f);
        return new BlockPos(from.getX() + Integer.signum(dx) * d, to.getY(), from.getZ() + Integer.signum(dz) * d);
    }

    /**
     * Side effect of target(): true when its latest call snapped onto a post; clickDraw reads it
     * after its preview refresh to decide whether the run closes.
     */
    private static boolean targetIsPost = false;

    /** Where the next point would go right now. */
    private static @Nullable BlockPos target() {
        // Snapping to a post takes precedence over the angle lock, and the angle lock applies only
        // once a run has an anchor and the ctrl key is held; null when no block is under the
        // cursor.
        BlockPos cur = CursorClientEvents.getPreselectedBlockPos();
        if (cur == null) return null;
        BlockPos snap = nearestPost(cur);
        targetIsPost = snap != null;
        if (snap != null) return snap;
        if (lastPost != null && Keybindings.ctrlMod.isDown())
            return lockAngle(lastPost, cur);
        return cur;
    }

    // -------------------- segmenting + preview --------------------

    /** Splits a long drag into segments with a gate/cannon piece near the middle. */
    private static List<WallRules.Layout> layOut(BlockPos from, BlockPos to, boolean gate, boolean cannon) {
        // pieces is the ceiling of n/16. For n = 40 that gives 3 pieces and gatePiece 1, so the
        // second piece gets the gate or cannon; for n = 16 there is one piece and it gets them.
        // Inner break points are rounded along X and Z with Y 0: from x 0 to 40 they fall at 13
        // and 27, and the last piece ends exactly at to.
        List<WallRules.Layout> out = new ArrayList<>();
        int n = WallPlan.steps(from, to);
        if (n == 0) return out;

        int pieces = (n + 16 - 1) / 16;
        int gatePiece = pieces / 2;

        BlockPos prev = from;
        int style = myStyle();
        for (int i = 1; i <= pieces; i++) {
            BlockPos next = i == pieces ? to : new BlockPos(
                    from.getX() + Math.round((float) (to.getX() - from.getX()) * i / pieces), 0,
                    from.getZ() + Math.round((float) (to.getZ() - from.getZ()) * i / pieces));
            boolean middle = (i - 1) == gatePiece;
            WallRules.Layout l = WallRules.layout(MC.level, true, prev, next,
                    gate && middle, cannon && middle, style, me());
            // Pieces after the first continue the run, so they get no start tower.
            if (i > 1 && l.plan() != null && l.plan().startTower)
                l = withoutStartTower(l, style);
            out.add(l);
            prev = next;
        }
        return out;
    }

    /** A copy of the layout without its start tower, re-grounded along its columns. */
    private static WallRules.Layout withoutStartTower(WallRules.Layout l, int style) {
        // Rebuilds the columns without a start tower but keeps the end tower and cannon, then
        // takes ground per column. A column without ground reuses the previous column's height, or
        // the start post's Y for the first column.
        WallPlan p = l.plan();
        List<WallPlan.Col> cols = WallPlan.columnsOf(p.start, p.end, false, p.endTower, p.cannon);
        int[] ground = new int[cols.size()];
        for (int i = 0; i < cols.size(); i++) {
            int g = WallTerrain.groundY(MC.level, cols.get(i).x(), cols.get(i).z());
            ground[i] = WallTerrain.isGround(g) ? g : (i > 0 ? ground[i - 1] : p.start.getY());
        }
        // No columns leaves nothing to build, so the piece comes back with no plan and the
        // too_short problem; otherwise the original problem is carried over.
        if (cols.isEmpty()) return new WallRules.Layout(null, "wall.reignofnether.too_short");
        return new WallRules.Layout(new WallPlan(p.start, p.end, false, p.endTower, p.gate, p.cannon,
                style, p.version, ground), l.problem());
    }

    /**
     * Clears the cache when not drawing or without an anchor. A missing target empties the preview
     * but keeps previewFrom and previewTo for the HUD.
     */
    private static void refreshPreview() {
        if (mode != Mode.DRAW || lastPost == null) {
            preview = List.of();
            previewFrom = previewTo = null;
            return;
        }
        BlockPos to = target();
        if (to == null) {
            preview = List.of();
            return;
        }
        long now = System.currentTimeMillis();
        // Skips the rebuild only when the anchor, the target's X and Z and both flags are
        // unchanged and the last build is under 400 ms old, so a still cursor still re-lays the
        // drag at least every 400 ms.
        if (lastPost.equals(previewFrom) && to.getX() == (previewTo != null ? previewTo.getX() : Integer.MIN_VALUE)
                && to.getZ() == previewTo.getZ() && previewGate == gateNext && previewCannon == cannonNext
                && now - previewAt < 400) return;

        preview = layOut(lastPost, to, gateNext, cannonNext);
        previewFrom = lastPost;
        previewTo = to;
        previewGate = gateNext;
        previewCannon = cannonNext;
        previewAt = now;
    }

    /**
     * Sums palisade wood over the pieces that have a plan; pieces without one add nothing.
     */
    private static int previewWood() {
        int wood = 0;
        for (WallRules.Layout l : preview)
            if (l.plan() != null) wood += l.plan().palisadeWood();
        return wood;
    }

    /**
     * Sums the ore each piece with a plan needs when placed; this is non-zero only where plans
     * report placeOre, and the HUD shows ore only then.
     */
    private static int previewOre() {
        int ore = 0;
        for (WallRules.Layout l : preview)
            if (l.plan() != null) ore += l.plan().placeOre();
        return ore;
    }

    /** Why the whole thing cannot be placed, or null - checked for ALL pieces up front. */
    private static @Nullable String previewProblem() {
        // Checks run in order: with an anchor, an empty preview is too_short; then the first
        // failing piece's problem, or blocked if it has none; then whether the first piece's
        // origin is explored; then wood and ore, skipped when own resources are unknown.
        if (preview.isEmpty()) return lastPost == null ? null : "wall.reignofnether.too_short";
        for (WallRules.Layout l : preview)
            if (!l.ok()) return l.problem() != null ? l.problem() : "wall.reignofnether.blocked";
        if (!FogOfWarClientEvents.isInBrightChunk(preview.get(0).plan().originPos()))
            return "wall.reignofnether.unexplored";
        Resources res = ResourcesClientEvents.getOwnResources();
        if (res != null && res.wood < previewWood()) return "wall.reignofnether.no_wood";
        if (res != null && res.ore < previewOre()) return "wall.reignofnether.no_ore";
        return null;
    }

    // -------------------- input --------------------

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onMouseClick(ScreenEvent.MouseButtonPressed.Pre evt) {
        // Order matters: minimap clicks pass through uncancelled so the minimap keeps working, and
        // a click on the HUD ends the tool without being cancelled.
        if (mode == Mode.OFF) return;
        if (!available()) {
            stop();
            return;
        }
        if (MinimapClientEvents.isPointInsideMinimap(evt.getMouseX(), evt.getMouseY())) return;
        if (HudClientEvents.isMouseOverAnyButtonOrHud()) { stop(); return; }  // clicked off the map

        // Button 3 in DRAW with an anchor only drops that anchor, keeping the undo stack; a second
        // press, or any press without an anchor, stops the tool.
        if (evt.getButton() == 3) {
            evt.setCanceled(true);
            if (mode == Mode.DRAW && lastPost != null) lastPost = null;   // back out of the current run
            else stop();
            return;
        }
        // Any button other than 1 and 3 is left for other handlers.
        if (evt.getButton() != 1) return;
        evt.setCanceled(true);

        if (mode == Mode.UPGRADE) clickUpgrade();
        else clickDraw();
    }

    private static void clickDraw() {
        BlockPos to = target();
        if (to == null || MC.level == null) return;

        if (lastPost == null) {
            // The first click only sets the anchor at the ground height of the target column; the
            // value -2147483647 picks the water message and any other non-ground value the
            // no_ground one.
            int g = WallTerrain.groundY(MC.level, to.getX(), to.getZ());
            if (!WallTerrain.isGround(g)) {
                HudClientEvents.showTemporaryMessage(I18n.get(
                        g == -2147483647 ? "wall.reignofnether.water" : "wall.reignofnether.no_ground"));
                return;
            }
            lastPost = new BlockPos(to.getX(), g, to.getZ());
            return;
        }

        // Forces a fresh layout so the click validates the exact current target, not a cached one
        // up to 400 ms old.
        previewAt = 0;
        refreshPreview();
        String problem = previewProblem();
        if (problem != null) {
            HudClientEvents.showTemporaryMessage(I18n.get(problem));
            return;
        }

        // Queue the whole drag at once (shift = append to the queue).
        int[] builders = selectedWorkerIds();
        // The last place argument is true for every piece except the first piece of the first drag
        // in a session, where shift decides.
        boolean first = laid.isEmpty();
        for (int i = 0; i < preview.size(); i++) {
            WallPlan p = preview.get(i).plan();
            WallServerboundPacket.place(p.start, p.end, p.gate, p.cannon, builders, !first || i != 0 || Keybindings.shiftMod.isDown());
            // Each piece gets its own undo entry, so undo removes a multi-piece drag one piece at
            // a time, newest first.
            laid.push(new BlockPos[]{p.start, p.end});
        }

        WallPlan lastPiece = preview.get(preview.size() - 1).plan();
        // Ending on a post closes the run; otherwise keep going from the end just placed.
        lastPost = targetIsPost ? null : lastPiece.end;
        // Gate and cannon choices apply to one drag only.
        gateNext = false;
        cannonNext = false;
        previewAt = 0;
    }

    private static void clickUpgrade() {
        // Needs a hovered wall owned by the player with a non-empty connected palisade chain; a
        // sent upgrade ends the mode, so each upgrade takes one click.
        WallSegment wall = hoveredOwnWall();
        if (wall == null) {
            HudClientEvents.showTemporaryMessage(I18n.get("wall.reignofnether.pick_palisade"));
            return;
        }
        if (WallRules.connectedPalisade(true, wall).isEmpty()) {
            HudClientEvents.showTemporaryMessage(I18n.get("wall.reignofnether.nothing_to_upgrade"));
            return;
        }
        WallServerboundPacket.upgrade(wall.originPos, selectedWorkerIds(), Keybindings.shiftMod.isDown());
        stop();
    }

    private static @Nullable WallSegment hoveredOwnWall() {
        Building b = BuildingClientEvents.getPreselectedBuilding();
        // The preselected building, but only when it is a WallSegment whose owner name matches the
        // local player; null otherwise.
        return b instanceof WallSegment w && w.ownerName.equals(me()) ? w : null;
    }

    private static boolean isOurKey(int key) {
        // Keys 41 and 42 belong to the tool in both modes; 10 and 6 only while drawing.
        return key == 41
                || key == 42
                || (mode == Mode.DRAW && (key == 10 || key == 6));
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onKeyPressed(ScreenEvent.KeyPressed.Pre evt) {
        // Unlike the mouse handler, this does not stop the tool when unavailable; it just lets the
        // key through.
        if (mode == Mode.OFF || !available() || !isOurKey(evt.getKeyCode())) return;
        evt.setCanceled(true);   // so these keys don't also reach other handlers
        switch (evt.getKeyCode()) {
            case 41 -> stop();
            // Gate and cannon exclude each other: toggling one clears the other, and resetting
            // previewAt rebuilds the preview on the next frame.
            case 10 -> { gateNext = !gateNext; cannonNext = false; previewAt = 0; }
            case 6 -> { cannonNext = !cannonNext; gateNext = false; previewAt = 0; }
            case 42 -> undo();
            default -> {}
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onKeyReleased(ScreenEvent.KeyReleased.Pre evt) {
        if (mode == Mode.OFF || !available()) return;
        // Releases of the same keys are cancelled too, so other handlers see neither the press nor
        // the release.
        if (isOurKey(evt.getKeyCode())) evt.setCanceled(true);
    }

    private static void undo() {
        if (mode != Mode.DRAW) return;
        // Pops the newest segment, asks the server to cancel it by its two ends, and resumes
        // drawing from its start; with nothing laid it only drops the anchor.
        BlockPos[] last = laid.poll();
        if (last == null) {
            lastPost = null;
            return;
        }
        WallServerboundPacket.cancel(last[0], last[1]);
        lastPost = last[0];
        previewAt = 0;
    }

    // -------------------- rendering --------------------

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent evt) {
        // Runs only at the translucent-blocks stage; stopping here when unavailable ends the tool
        // within a frame, even without a click.
        if (mode == Mode.OFF || evt.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (!available()) {
            stop();
            return;
        }
        PoseStack pose = evt.getPoseStack();

        // Outlines every palisade segment connected to the hovered own wall along its block tops.
        if (mode == Mode.UPGRADE) {
            WallSegment w = hoveredOwnWall();
            if (w != null)
                for (WallSegment s : WallRules.connectedPalisade(true, w))
                    drawOutline(s, pose, 1f, 0.8f, 0.2f, 1f, true);
            return;
        }

        // DRAW mode
        refreshPreview();
        BlockPos to = target();

        // Snap targets: highlight own posts near the cursor.
        if (to != null)
            for (BlockPos p : ownPosts())
                if (p.distSqr(to) < 40 * 40)
                    MyRenderer.drawLineBox(pose, new AABB(p.getX() - 0.1, p.getY() + 1, p.getZ() - 0.1,
                            p.getX() + 1.1, p.getY() + 1.15, p.getZ() + 1.1), 0.4f, 0.9f, 1f, 0.9f);

        // Before the anchor, shows a 3 by 3 footprint centred on the target column, one block
        // above ground, tinted by whether that column has ground.
        if (lastPost == null) {
            // First post: just show where it would go.
            if (to != null && MC.level != null) {
                int g = WallTerrain.groundY(MC.level, to.getX(), to.getZ());
                boolean ok = WallTerrain.isGround(g);
                int y = ok ? g + 1 : to.getY() + 1;
                MyRenderer.drawBoxBottom(pose, new AABB(to.getX() - 1, y + 0.02, to.getZ() - 1,
                        to.getX() + 2, y + 0.02, to.getZ() + 2), ok ? 0.3f : 1f, ok ? 1f : 0.3f, 0.3f, 0.9f);
            }
            return;
        }

        // Computed once for the whole drag: a piece is drawn plain only when the entire drag is
        // placeable and that piece is ok.
        boolean valid = previewProblem() == null;
        // Preview blocks, tinted when the drag can't be placed.
        for (WallRules.Layout l : preview)
            if (l.plan() != null)
                drawBlocks(pose, l.plan().blocks(0), valid && l.ok());
        // Range of each cannon in the preview.
        for (WallRules.Layout l : preview)
            if (l.plan() != null && l.plan().cannon)
                WallCannonRenderer.drawRange(pose, l.plan().originPos());
    }

    /**
     * Translates each block by its offset from the camera position; pushPose and popPose keep one
     * block's translation from adding to the next. The invalid overlay is OverlayTexture.pack(0,
     * 3).
     */
    private static void drawBlocks(PoseStack pose, List<BuildingBlock> blocks, boolean valid) {
        Vec3 cam = MC.gameRenderer.mainCamera().position();
        int overlay = valid ? OverlayTexture.NO_OVERLAY
                            : OverlayTexture.pack(0, 3);
        for (var b : blocks) {
            BlockPos bp = b.getBlockPos();
            pose.pushPose();
            pose.translate(bp.getX() - cam.x, bp.getY() - cam.y, bp.getZ() - cam.z);
            BlockDraw.submit(pose, b.getBlockState(), 15728880, overlay);
            pose.popPose();
        }
    }

    @SubscribeEvent
    public static void onDrawScreen(ScreenEvent.Render.Post evt) {
        // Draws only after the current screen renders. lines and colours are parallel lists that
        // must grow together, because index i pairs a line with its colour.
        if (mode == Mode.OFF || !available() || evt.getScreen() != MC.gui.screen()) return;
        GuiGraphicsExtractor pose = evt.getPoseStack();
        Font font = MC.font;

        List<String> lines = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();

        if (mode == Mode.DRAW) {
            lines.add(I18n.get(gateNext ? "wall.reignofnether.hud.title_gate"
                    : cannonNext ? "wall.reignofnether.hud.title_cannon"
                    : "wall.reignofnether.hud.title"));
            colours.add(0xF2C94C);
            if (lastPost == null) {
                lines.add(I18n.get("wall.reignofnether.hud.first_post"));
                colours.add(0xFFFFFF);
            } else if (!preview.isEmpty()) {
                // Uses the cached previewFrom and previewTo, which can trail the live target until
                // the next refresh.
                int steps = WallPlan.steps(previewFrom, previewTo);
                String problem = previewProblem();
                int ore = previewOre();
                lines.add(ore > 0
                        ? I18n.get("wall.reignofnether.hud.stretch_ore", steps, preview.size(), previewWood(), ore)
                        : I18n.get("wall.reignofnether.hud.stretch", steps, preview.size(), previewWood()));
                colours.add(problem == null ? 0xFFFFFF : 0xFF8080);
                if (problem != null) {
                    lines.add(I18n.get(problem));
                    colours.add(0xFF8080);
                }
            }
            lines.add(I18n.get("wall.reignofnether.hud.keys1"));
            colours.add(0xB0B0B0);
            lines.add(I18n.get("wall.reignofnether.hud.keys2"));
            colours.add(0xB0B0B0);
        } else {
            lines.add(I18n.get("wall.reignofnether.hud.upgrade_title"));
            colours.add(0xF2C94C);
            WallSegment w = hoveredOwnWall();
            if (w != null) {
                List<WallSegment> chain = WallRules.connectedPalisade(true, w);
                int ore = 0;
                // Ore is summed before the empty check; an empty chain reports nothing to upgrade
                // instead of a cost.
                for (WallSegment s : chain) ore += s.plan.stoneOre();
                if (chain.isEmpty()) {
                    lines.add(I18n.get("wall.reignofnether.nothing_to_upgrade"));
                    colours.add(0xFF8080);
                } else {
                    Resources res = ResourcesClientEvents.getOwnResources();
                    // Unknown resources count as affordable; a shortfall adds the partial-upgrade
                    // line.
                    boolean afford = res == null || res.ore >= ore;
                    lines.add(I18n.get("wall.reignofnether.hud.upgrade_chain", chain.size(), ore));
                    colours.add(afford ? 0xFFFFFF : 0xFFB060);
                    if (!afford) {
                        lines.add(I18n.get("wall.reignofnether.hud.upgrade_partial"));
                        colours.add(0xFFB060);
                    }
                }
            } else {
                lines.add(I18n.get("wall.reignofnether.pick_palisade"));
                colours.add(0xFFFFFF);
            }
            lines.add(I18n.get("wall.reignofnether.hud.upgrade_keys"));
            colours.add(0xB0B0B0);
        }

        // The panel is as wide as the widest line, centred horizontally from y 30 with 11 pixels
        // per line; three lines give a background from y 26 to 65, padded 6 pixels at each side.
        int w = 0;
        for (String s : lines) w = Math.max(w, font.width(s));
        int screenW = MC.getWindow().getGuiScaledWidth();
        int x = (screenW - w) / 2, y = 30;
        GuiComponent.fill(pose, x - 6, y - 4, x + w + 6, y + lines.size() * 11 + 2, 0xA0101010);
        for (int i = 0; i < lines.size(); i++) {
            String s = lines.get(i);
            GuiComponent.drawShadow(pose, font, s, x + (w - font.width(s)) / 2f, y + i * 11, colours.get(i));
        }
    }

    // -------------------- wall outlines --------------------

    /**
     * Outlines a wall along its measured block tops, or along the ground when alongTop is false.
     */
    public static void drawOutline(WallSegment wall, PoseStack pose, float r, float g, float b, float a, boolean alongTop) {
        // Only kind 0 columns with a column range are traced, at range top + 1.02 or the plan's
        // ground for that column index + 1.02. Points are joined only when within 1.01 in X and Z,
        // so skipped or non-adjacent columns break the line instead of bridging it. Towers are
        // boxed at the start and end and around the bastion centre.
        WallPlan plan = wall.plan;
        List<WallPlan.Col> cols = plan.columns();
        Vec3 prev = null;
        for (int i = 0; i < cols.size(); i++) {
            WallPlan.Col c = cols.get(i);
            if (c.kind() != 0) continue;
            int[] range = wall.getColumnRange(c.x(), c.z());
            if (range == null) continue;
            double y = alongTop ? range[1] + 1.02 : plan.ground[i] + 1.02;
            Vec3 p = new Vec3(c.x() + 0.5, y, c.z() + 0.5);
            if (prev != null && Math.abs(prev.x - p.x) <= 1.01 && Math.abs(prev.z - p.z) <= 1.01)
                MyRenderer.drawLine(pose, prev, p, r, g, b, a);
            prev = p;
        }
        if (plan.startTower) drawTower(wall, pose, plan.start, r, g, b, a, alongTop);
        if (plan.endTower) drawTower(wall, pose, plan.end, r, g, b, a, alongTop);
        if (plan.cannon) drawTower(wall, pose, plan.bastionCentre(), r, g, b, a, alongTop);
    }

    private static void drawTower(WallSegment wall, PoseStack pose, BlockPos post,
                                  float r, float g, float b, float a, boolean alongTop) {
        // Scans the 3 by 3 columns around the post for their ranges; if none has one, minY stays
        // above maxY and nothing is drawn. The box spans from post - 1 to post + 2 on X and Z,
        // drawn as a line box or only its bottom face.
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                int[] range = wall.getColumnRange(post.getX() + dx, post.getZ() + dz);
                if (range != null) {
                    minY = Math.min(minY, range[0] + 1);
                    maxY = Math.max(maxY, range[1] + 1);
                }
            }
        if (minY > maxY) return;
        AABB box = new AABB(post.getX() - 1, minY, post.getZ() - 1, post.getX() + 2, maxY, post.getZ() + 2);
        if (alongTop) MyRenderer.drawLineBox(pose, box, r, g, b, a);
        else MyRenderer.drawBoxBottom(pose, box, r, g, b, a);
    }

    // -------------------- naming --------------------

    public static String displayName(WallSegment wall) {
        // A rebuilding wall is named as stone, and a gate takes precedence over a cannon. Progress
        // is truncated, e.g. 37 of 120 blocks gives 30, and shows 0 when the total is 0.
        boolean stone = wall.isStone() || wall.isRebuilding();
        String key = wall.isGate() ? (stone ? "stone_gate" : "palisade_gate")
                : wall.hasCannon() ? (stone ? "stone_cannon" : "palisade_cannon")
                : (stone ? "stone_wall" : "palisade");
        String name = I18n.get("buildings.nations.reignofnether." + key);
        if (wall.isRebuilding()) {
            int pct = wall.getBlocksTotal() > 0 ? (int) (100f * wall.getBlocksPlaced() / wall.getBlocksTotal()) : 0;
            name += " · " + I18n.get("buildings.nations.reignofnether.wall_turning_to_stone", pct);
        }
        return name;
    }
}
