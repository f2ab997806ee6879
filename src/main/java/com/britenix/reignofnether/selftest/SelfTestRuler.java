package com.britenix.reignofnether.selftest;

import com.mojang.blaze3d.platform.Window;
import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientEvents;
import com.britenix.reignofnether.ruler.RulerAbilities;
import com.britenix.reignofnether.ruler.RulerClient;
import com.britenix.reignofnether.ruler.RulerCombatClient;
import com.britenix.reignofnether.ruler.RulerGear;
import com.britenix.reignofnether.ruler.RulerGearScreen;
import com.britenix.reignofnether.ruler.RulerServer;
import com.britenix.reignofnether.ruler.RulerServerboundPacket;
import com.britenix.reignofnether.ruler.RulerView;
import com.britenix.reignofnether.unit.Relationship;
import com.britenix.reignofnether.unit.UnitClientEvents;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.sdl.SDLMouse;

/**
 * Runs the ruler through a fixed script on a tick schedule and takes a screenshot at the steps:
 * goes down beside an owned unit, digs at a tree and places dirt, fights spawned husks with the
 * sword, the bow and the roll, learns every deed, opens the gear screen, casts the abilities and
 * goes back up. Only active when the system property {@code reignofnether.selftest} is
 * {@code ruler}; needs a single player world.
 */
public final class SelfTestRuler {

    /**
     * Both flags are read once when the class loads; changing the properties later has no effect.
     */
    private static final boolean ENABLED   = "ruler".equals(System.getProperty("reignofnether.selftest"));
    /**
     * Quitting is on unless the property is exactly false.
     */
    private static final boolean QUIT      = !"false".equals(System.getProperty("reignofnether.selftest.quit"));

    /**
     * LEFT and RIGHT are passed as the button number given to the mouse handler.
     */
    private static final int LEFT  = 1;
    private static final int RIGHT = 3;

    private static int ticks = -1;

    private static volatile BlockPos tree = null;
    private static volatile BlockPos stand = null;

    private static BlockPos dug = null;
    private static BlockPos ground = null;

    /** Where the cursor is kept every tick, or null to leave it alone. */
    private static Vec3 aimAt = null;

    private static int woodBefore = 0;

    private SelfTestRuler() {}

    public static void register() {
        if (!ENABLED) return;
        ClientTickEvents.END_CLIENT_TICK.register(SelfTestRuler::tick);
    }

    private static void log(String msg, Object... args) {
        ReignOfNether.LOGGER.info("[selftest-ruler] " + msg, args);
    }

    private static void tick(Minecraft mc) {
        // Leaving the world resets the schedule so it starts again from zero on the next join.
        if (mc.level == null || mc.player == null) { ticks = -1; return; }
        ticks++;

        // The cursor is set before the step of this tick so the hit result and the press below see
        // the aimed point.
        if (aimAt != null) aim(mc, aimAt);

        switch (ticks) {

            case 100 -> shot(mc, "ruler-0-join");

            case 120 -> { if (!OrthoviewClientEvents.isEnabled()) OrthoviewClientEvents.toggleEnable(); }

            case 160 -> {
                LivingEntity unit = null;
                for (LivingEntity u : UnitClientEvents.getAllUnits())
                    if (UnitClientEvents.getPlayerToEntityRelationship(u) == Relationship.OWNED) {
                        unit = u;
                        break;
                    }
                // Returning here skips only this tick's step; the schedule still runs on with no
                // descent.
                if (unit == null) { log("no unit of its own to go down beside"); return; }
                log("going down at {}", unit.blockPosition());
                RulerServerboundPacket.descend(unit.blockPosition());
            }

            case 220 -> { logState(mc, "on foot"); shot(mc, "ruler-1-down"); }

            /// The dirt: a tree to stand by, a block to dig, and a clearing to build on.
            case 230 -> standByTree(mc);

            // Aim at the block above the foot of the trunk.
            case 260 -> {
                if (tree == null) { log("no tree found nearby"); return; }
                aimAt = Vec3.atCenterOf(tree.above());
            }

            case 270 -> {

                HitResult hit = mc.hitResult;
                log("before digging: standing {} tree {} cursor on {} {}",
                        mc.player.blockPosition(), tree,
                        hit == null ? null : hit.getType(),
                        hit instanceof BlockHitResult b ? b.getBlockPos() + " " + mc.level.getBlockState(b.getBlockPos()) : "");

                // dug stays null when the cursor is not on a block, and the later log then shows
                // null.
                if (hit instanceof BlockHitResult b && hit.getType() == HitResult.Type.BLOCK)
                    dug = b.getBlockPos();

                Resources res = ResourcesClientEvents.getOwnResources();
                // -1 marks that no resources were known, so it cannot be read as zero wood.
                woodBefore = (res != null) ? res.wood : -1;

                button(mc, LEFT, true);
            }

            case 300 -> shot(mc, "ruler-2-digging");

            case 420 -> {
                button(mc, LEFT, false);

                Resources res = ResourcesClientEvents.getOwnResources();
                log("after digging: {} now {}, wood {} -> {}, held {}",
                        dug, (dug == null) ? null : mc.level.getBlockState(dug),
                        woodBefore, (res != null) ? res.wood : -1,
                        mc.player.getMainHandItem());
            }

            // Aim at the open ground found beside the stand, or else the block south of the feet.
            case 425 -> {
                // openGround is set on the server thread in standByTree; if none was found, the
                // block under the south neighbour of the feet is used.
                ground = (openGround != null) ? openGround
                        : mc.player.blockPosition().south().below();
                // Half a block up puts the aim on the top face of the ground block, where the dirt
                // goes.
                aimAt = Vec3.atCenterOf(ground).add(0, 0.5, 0);
            }

            case 435 -> {

                HitResult hit = mc.hitResult;
                log("before the dirt: cursor on {} {}, dirt in hand {}",
                        hit == null ? null : hit.getType(),
                        hit instanceof BlockHitResult b ? b.getBlockPos() + " " + b.getDirection() : "",
                        dirtCount(mc));
                RulerView.placeDirt();
            }

            case 460 -> {
                log("after the dirt: above the ground {} is {}, dirt in hand {}",
                        ground, (ground == null) ? null : mc.level.getBlockState(ground.above()),
                        dirtCount(mc));
                aimAt = null;
                shot(mc, "ruler-3-dirt");
            }

            /// Combat: three foes put down around the ruler.
            // First to a clearing.
            case 461 -> standInOpen(mc);

            case 462 -> spawnFoes(mc);

            case 470 -> {
                describeFoes(mc);
                if (foes.isEmpty()) { log("no foes to fight"); return; }
                // Aim at the first foe.
                aimAt = foes.get(0).position().add(0, 1, 0);
            }

            case 478 -> {
                log("lock: target {} | foes {} | ruler at {}",
                        RulerCombatClient.hasTarget(), describeFoes(mc), mc.player.position());
                shot(mc, "ruler-c1-lock");
                fightFrom = mc.player.position();
                // Hold the left button to swing.
                button(mc, LEFT, true);
            }

            case 512 -> shot(mc, "ruler-c2-swing");

            case 548 -> {
                button(mc, LEFT, false);
                log("after the sword: ruler went {} blocks | foes {}",
                        fightFrom == null ? -1 : String.format("%.1f", fightFrom.distanceTo(mc.player.position())),
                        describeFoes(mc));

                aimAt = groundAhead(mc, 5);
            }

            // Draw the bow at the ground ahead, then turn it on the last foe.
            case 552 -> button(mc, RIGHT, true);
            case 572 -> {
                log("drawing at the ground: {} drawn {} | cursor {} | ruler {}",
                        RulerCombatClient.isDrawing(),
                        String.format("%.2f", RulerCombatClient.drawFraction()),
                        RulerView.getCursorPoint(), mc.player.position());
                shot(mc, "ruler-c3-bow");

                // With only one foe the bow stays aimed at the ground ahead.
                if (foes.size() > 1)
                    aimAt = foes.get(foes.size() - 1).position().add(0, 1, 0);
            }

            case 578 -> log("drawing at the husk: drawn {}",
                    String.format("%.2f", RulerCombatClient.drawFraction()));

            case 580 -> button(mc, RIGHT, false);

            case 600 -> log("after the arrow: foes {}", describeFoes(mc));

            // A short left click at the ground a few blocks ahead.
            case 604 -> aimAt = groundAhead(mc, 3);
            case 608 -> button(mc, LEFT, true);
            case 609 -> shot(mc, "ruler-c5-arc");
            case 610 -> button(mc, LEFT, false);

            // The roll: aim at an open spot and tap the sneak key.
            case 620 -> {

                List<double[]> open = openSpots(mc.level, mc.player.position(), 5);
                // The spot is laid out as {angle, x, y, z}, so indexes 1 to 3 are the position.
                aimAt = open.isEmpty() ? groundAhead(mc, 4)
                        : new Vec3(open.get(0)[1], open.get(0)[2], open.get(0)[3]);
            }
            case 628 -> {
                shot(mc, "ruler-c4-cursor");
                rollFrom = mc.player.position();
                // The sneak key is held for two ticks, long enough to be seen as a tap.
                mc.options.keyShift.setDown(true);
            }
            case 630 -> mc.options.keyShift.setDown(false);
            case 640 -> {
                log("after the roll: went {} blocks, rest {}",
                        rollFrom == null ? -1
                                : String.format("%.1f", rollFrom.distanceTo(mc.player.position())),
                        String.format("%.2f", RulerCombatClient.dodgeRest()));
                aimAt = null;
                removeFoes(mc);
            }

            /// The branches: every deed learnt at once, and the gear screen opened.
            case 670 -> { for (RulerAbilities.Ability a : RulerAbilities.Ability.values()) RulerServerboundPacket.learn(a); }
            case 680 -> {
                List<String> levels = new ArrayList<>();
                for (RulerAbilities.Ability a : RulerAbilities.Ability.values())
                    levels.add(a + "=" + RulerClient.getDeedLevel(a));
                log("deeds learnt: {}", levels);
                mc.gui.setScreen(new RulerGearScreen());
            }
            case 693 -> shot(mc, "ruler-4-gear");
            case 696 -> RulerGearScreen.showDeedsTab(true);
            case 699 -> shot(mc, "ruler-4-deeds");

            /// Abilities, cast one after another.
            case 700 -> {
                RulerGearScreen.showDeedsTab(false);
                mc.gui.setScreen(null);
            }
            case 705 -> RulerServerboundPacket.ability(RulerAbilities.Ability.CRY);
            case 715 -> log("after the cry: strength {} speed {} resistance {}",
                    mc.player.hasEffect(net.minecraft.world.effect.MobEffects.STRENGTH),
                    mc.player.hasEffect(net.minecraft.world.effect.MobEffects.SPEED),
                    mc.player.hasEffect(net.minecraft.world.effect.MobEffects.RESISTANCE));
            case 720 -> RulerServerboundPacket.ability(RulerAbilities.Ability.HORSE);

            case 745 -> { log("after the horse: riding {}", mc.player.getVehicle()); shot(mc, "ruler-5-horse"); }

            case 750 -> RulerServerboundPacket.ability(RulerAbilities.Ability.ESCORT);
            case 765 -> {
                shot(mc, "ruler-6-guard");
                homeFrom = mc.player.position();
                RulerServerboundPacket.ability(RulerAbilities.Ability.HOME);
            }
            case 900 -> {
                log("after the way home: from {} to {} ({} blocks)",
                        homeFrom, mc.player.position(),
                        homeFrom == null ? -1 : (int) homeFrom.distanceTo(mc.player.position()));
                shot(mc, "ruler-7-home");
            }
            case 910 -> RulerClient.requestAscend();

            case 980 -> { logState(mc, "back up"); shot(mc, "ruler-8-back"); }

            // With QUIT off the client stays open and ticks keep counting with no further steps.
            case 990 -> { if (QUIT) mc.stop(); }
        }

        // From the ascend to the arrival: what the camera is flying with, while it flies.
        if (ticks > 910 && ticks < 980 && ticks % 6 == 0)
            log("camera: player {} flying {} noPhysics {} mode {} ortho {} baseY {} onGround {} vel {}",
                    mc.player.position(), mc.player.getAbilities().flying, mc.player.noPhysics,
                    (mc.gameMode == null) ? null : mc.gameMode.getPlayerMode(),
                    OrthoviewClientEvents.isEnabled(), OrthoviewClientEvents.orthoviewPlayerBaseY,
                    mc.player.onGround(), mc.player.getDeltaMovement());
    }

    /** Start positions for how far the way home, the fight and the roll moved the ruler. */
    private static Vec3 homeFrom = null;
    private static Vec3 fightFrom = null;
    private static Vec3 rollFrom = null;

    // Spawned foes by entity id; the client entities are looked up from the ids.
    private static final List<LivingEntity> foes = new ArrayList<>();
    private static final List<Integer> foeIds = new ArrayList<>();


    /** Up to three husks without AI around the player, on open ground where it can be found. */
    private static void spawnFoes(Minecraft mc) {
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null) return;

        String name = mc.player.getName().getString();
        foes.clear();
        server.execute(() -> {
            ServerPlayer sp = server.getPlayerList().getPlayerByName(name);
            if (sp == null || !(sp.level() instanceof ServerLevel level)) return;

            List<double[]> spots = foeSpots(level, sp.position());

            // Spots that could not be found fall back to fixed offsets from the player.
            double[][] offsets = {{4.5, 0},{0, 5.5},{1.2, 6.0}};
            // Only the spots that were not found are filled, so n starts at the number found and
            // the list always ends with three entries.
            for (int n = spots.size(); n < 3; n++)
                spots.add(new double[]{0, sp.getX() + offsets[n][0], 0, sp.getZ() + offsets[n][1]});
            // A found spot has a nonzero angle in its first entry since every ray angle is at
            // least PI/16, while fallback spots use 0 there.
            log("foes put down {}", spots.size() == 3 && spots.get(0)[0] != 0
                    ? "on open ground" : "(partly) at set offsets");

            for (double[] s : spots) {
                double x = s[1], z = s[3];
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (int) Math.floor(x), (int) Math.floor(z));
                Husk husk = EntityTypes.HUSK.create(level, EntitySpawnReason.COMMAND);
                if (husk == null) continue;

                // y is the top of the column from the heightmap, so the husk stands on the ground
                // there.
                husk.snapTo(x, y, z, 0, 0);
                // Standing still.
                husk.setNoAi(true);
                husk.setPersistenceRequired();
                level.addFreshEntity(husk);
                // Husks are added on the server thread while the client thread reads foeIds, so
                // both sides lock on the list.
                synchronized (foeIds) { foeIds.add(husk.getId()); }
            }
        });
    }

    /** Up to three spots: the first open one at 4.5 blocks, one at 6 blocks at least 60 degrees
     *  round from it, and a third near the second or at least 45 degrees round from the first. */
    private static List<double[]> foeSpots(Level level, Vec3 from) {
        List<double[]> out = new ArrayList<>();
        List<double[]> near = openSpots(level, from, 4.5);
        List<double[]> far = openSpots(level, from, 6.0);
        // Without a first spot no second or third is tried, and the caller falls back to offsets
        // for all three.
        if (near.isEmpty()) return out;

        out.add(near.get(0));
        double[] second = null;
        for (double[] s : far)
            if (angleApart(s[0], near.get(0)[0]) >= Math.PI / 3) { second = s; break; }
        if (second == null) return out;

        out.add(second);
        // Near the second one if possible.
        for (double[] s : far)
            if (s != second && angleApart(s[0], second[0]) < Math.PI / 7) { out.add(s); return out; }

        for (double[] s : far)
            if (s != second && angleApart(s[0], near.get(0)[0]) >= Math.PI / 4) { out.add(s); break; }
        return out;
    }

    private static double angleApart(double a, double b) {
        // The absolute difference is folded into one turn and then to the shorter way round, so
        // the result lies in 0..PI; for angles 0.2 and 6.1 it gives about 0.38, not 5.9.
        double d = Math.abs(a - b) % (2 * Math.PI);
        return d > Math.PI ? 2 * Math.PI - d : d;
    }

    /** Sixteen points around {@code from}, at {@code dist}, on ground within a block of its height
     *  and with nothing solid in the way: {angle, x, y, z}. */
    private static List<double[]> openSpots(Level level, Vec3 from, double dist) {
        List<double[]> out = new ArrayList<>();
        // The small lift keeps a position like 64.9999 from flooring to the block below the feet.
        int feet = (int) Math.floor(from.y + 0.01);
        for (int i = 0; i < 16; i++) {
            // The half step offsets every ray by PI/16 so none of the sixteen runs exactly along
            // an axis.
            double a = (i + 0.5) * Math.PI / 8;
            double x = from.x + Math.cos(a) * dist;
            double z = from.z + Math.sin(a) * dist;
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (int) Math.floor(x), (int) Math.floor(z));
            // Spots more than one block above or below the feet are dropped, so the ruler and the
            // foes stand on much the same level.
            if (Math.abs(y - feet) > 1) continue;

            if (!clearLine(level, from, x, z, dist)) continue;
            out.add(new double[]{a, x, y, z});
        }
        return out;
    }

    /** Whether nothing solid stands between {@code from} and a point at the same height, checked
     *  at 0.5 and 1.5 blocks up. */
    private static boolean clearLine(Level level, Vec3 from, double x, double z, double dist) {
        // Four samples per block; sampling starts at the second so the block the player stands in
        // is never tested.
        int steps = (int) Math.ceil(dist * 4);
        // Example: dist 4.5 gives 18 steps, testing t from 2/18 to 1 at 0.5 and 1.5 blocks up.
        for (int s = 2; s <= steps; s++) {
            double t = (double) s / steps;
            double px = from.x + (x - from.x) * t;
            double pz = from.z + (z - from.z) * t;
            for (double dy : new double[]{0.5, 1.5}) {
                BlockPos p = BlockPos.containing(px, from.y + dy, pz);
                if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) return false;
            }
        }
        return true;
    }

    /** The ground that many blocks ahead of the ruler along the camera's yaw. */
    private static Vec3 groundAhead(Minecraft mc, double blocks) {
        double yaw = Math.toRadians(RulerView.getCamYaw());
        double x = mc.player.getX() - Math.sin(yaw) * blocks;
        double z = mc.player.getZ() + Math.cos(yaw) * blocks;
        int y = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (int) Math.floor(x), (int) Math.floor(z));
        return new Vec3(x, y, z);
    }

    /** Each foe's id, health, state and distance, looked up from the client level by id. */
    private static String describeFoes(Minecraft mc) {
        // The client entities are filled from the ids only once, on first use after the spawn,
        // since the server adds the ids later than the client asks.
        if (foes.isEmpty()) {
            synchronized (foeIds) {
                for (int id : foeIds)
                    if (mc.level.getEntity(id) instanceof LivingEntity le) foes.add(le);
            }
        }
        List<String> out = new ArrayList<>();
        for (LivingEntity e : foes)
            out.add(String.format("#%d %.0f hp %s %.1f away",
                    e.getId(), e.getHealth(), e.isAlive() ? "alive" : "dead", e.distanceTo(mc.player)));
        return out.toString();
    }

    private static void removeFoes(Minecraft mc) {
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null) return;

        List<Integer> ids;
        // The ids are copied and cleared under the lock so the server task works on a list no
        // other thread changes.
        synchronized (foeIds) { ids = new ArrayList<>(foeIds); foeIds.clear(); }
        server.execute(() -> {
            for (int id : ids) {
                net.minecraft.world.entity.Entity e = server.overworld().getEntity(id);
                if (e != null) e.discard();
            }
        });
        foes.clear();
    }

    /** The ruler state, the first five inventory slots and the armour, named. */
    private static void logState(Minecraft mc, String when) {
        Inventory inv = mc.player.getInventory();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 5; i++) items.add(i + "=" + describe(inv.getItem(i)));
        List<String> armour = new ArrayList<>();
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET})
            armour.add(describe(mc.player.getItemBySlot(slot)));
        log("{}: ruler {} view {} ortho {} screen {} menu {} mode {} items {} armour {}", when,
                RulerClient.isMeRuler(), RulerView.isActive(), OrthoviewClientEvents.isEnabled(),
                mc.gui.screen() == null ? null : mc.gui.screen().getClass().getSimpleName(),
                mc.player.containerMenu.getClass().getSimpleName(),
                (mc.gameMode == null) ? null : mc.gameMode.getPlayerMode(), items, armour);
    }

    private static String describe(ItemStack s) {
        return s.isEmpty() ? "-"
                : s.getCount() + "x" + s.getItem() + (RulerGear.isKit(s) ? "(kit)" : "");
    }

    private static int dirtCount(Minecraft mc) {
        int n = 0;
        Inventory inv = mc.player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++)
            if (RulerGear.isKitDirt(inv.getItem(i))) n += inv.getItem(i).getCount();
        return n;
    }

    /**
     * Teleports the player to the nearest standing spot beside the foot of a trunk within reach,
     * facing the trunk, and notes a free ground block beside that spot.
     */
    private static void standByTree(Minecraft mc) {
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null) return;

        String name = mc.player.getName().getString();
        server.execute(() -> {
            ServerPlayer sp = server.getPlayerList().getPlayerByName(name);
            if (sp == null || !(sp.level() instanceof ServerLevel level)) return;

            BlockPos origin = sp.blockPosition();
            BlockPos bestTree = null, bestStand = null;
            double best = Double.MAX_VALUE;

            for (BlockPos p : BlockPos.betweenClosed(origin.offset(-24, -6, -24), origin.offset(24, 6, 24))) {
                // The foot of a trunk, never a canopy.
                if (!com.britenix.reignofnether.resources.BlockUtils.isLogBlock(level.getBlockState(p))
                        || com.britenix.reignofnether.resources.BlockUtils.isLogBlock(level.getBlockState(p.below()))) continue;

                for (Direction d : Direction.Plane.HORIZONTAL) {
                    BlockPos s = RulerServer.findStandingSpot(level, p.relative(d));
                    // Standing spots more than a block off the trunk's foot height are left out,
                    // so the trunk stays within reach at head height.
                    if (s == null || Math.abs(s.getY() - p.getY()) > 1) continue;

                    double dist = s.distSqr(origin);
                    if (dist < best) { best = dist; bestTree = p.immutable(); bestStand = s; }
                }
            }
            if (bestTree == null) return;

            // A solid block beside the standing spot, not under the trunk, with air above it and
            // outside any building.
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos g = bestStand.relative(d).below();
                // The ground block directly under the trunk column is skipped so the dirt is never
                // aimed at the tree.
                if (g.getX() == bestTree.getX() && g.getZ() == bestTree.getZ()) continue;
                if (!level.getBlockState(g).getCollisionShape(level, g).isEmpty()
                        && level.getBlockState(g.above()).isAir()
                        && level.getBlockState(g.above(2)).isAir()
                        && !com.britenix.reignofnether.building.BuildingUtils.isPosInsideAnyBuilding(false, g.above())) {
                    openGround = g.immutable();
                    break;
                }
            }

            // The yaw faces from the stand to the trunk, using the same minus-sine convention for
            // x as groundAhead.
            float yaw = (float) Math.toDegrees(Math.atan2(-(bestTree.getX() - bestStand.getX()),
                    bestTree.getZ() - bestStand.getZ()));
            sp.teleportTo(level, bestStand.getX() + 0.5, bestStand.getY(), bestStand.getZ() + 0.5,
                    java.util.Set.of(), yaw, 20, false);
            // These are written last and volatile, so the client reads tree only once the teleport
            // has been sent; case 260 logs and stops while it is still null.
            stand = bestStand;
            tree = bestTree;
        });
    }

    /** Free ground beside the tree stand, found on the server thread. */
    private static volatile BlockPos openGround = null;

    /** Teleports the player to the nearest clearing within 40 blocks where at least 14 of the
     *  sixteen spots are open at both 6 and 4.5 blocks. */
    private static void standInOpen(Minecraft mc) {
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null) return;

        String name = mc.player.getName().getString();
        server.execute(() -> {
            ServerPlayer sp = server.getPlayerList().getPlayerByName(name);
            if (sp == null || !(sp.level() instanceof ServerLevel level)) return;

            BlockPos origin = sp.blockPosition();
            BlockPos best = null;
            double bestD = Double.MAX_VALUE;
            for (int dx = -40; dx <= 40; dx += 2)
                for (int dz = -40; dz <= 40; dz += 2) {
                    double d = dx * dx + dz * dz;
                    // Candidates no nearer than the best so far are skipped before any block
                    // lookups, which keeps the 41 by 41 search cheap.
                    if (d >= bestD) continue;

                    int x = origin.getX() + dx, z = origin.getZ() + dz;
                    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                    BlockPos feet = new BlockPos(x, y, z);
                    // Columns more than six blocks above or below the player are passed over.
                    if (Math.abs(y - origin.getY()) > 6) continue;

                    if (!level.getBlockState(feet.below())
                            .isSolidRender()
                            || com.britenix.reignofnether.building.BuildingUtils.isPosInsideAnyBuilding(false, feet)) continue;

                    // Both rings are checked because the foes are later put at 4.5 and 6 blocks.
                    if (openSpots(level, Vec3.atBottomCenterOf(feet), 6).size() < 14) continue;
                    if (openSpots(level, Vec3.atBottomCenterOf(feet), 4.5).size() < 14) continue;
                    best = feet;
                    bestD = d;
                }
            // With no clearing the player is not moved and the foes are set round where it stands.
            if (best == null) { log("no clearing near by: fighting where it stands"); return; }

            log("to a clearing at {} for the fight", best);
            sp.teleportTo(level, best.getX() + 0.5, best.getY(), best.getZ() + 0.5,
                    java.util.Set.of(), sp.getYRot(), 20, false);
        });
    }

    /** Moves the mouse cursor to where {@code point} shows on screen in the ruler view. */
    private static void aim(Minecraft mc, Vec3 point) {
        if (!RulerView.isActive()) return;

        // The camera's basis.
        double yaw = Math.toRadians(RulerView.getCamYaw());
        double pitch = Math.toRadians(RulerView.getCamPitch());
        Vec3 f = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 right = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
        Vec3 up = f.cross(right);

        Vec3 v = point.subtract(RulerView.getCamPos());
        double z = v.dot(f);
        // Points behind or almost at the camera plane would divide by a near-zero or negative
        // depth and throw the cursor off screen or mirror it, so they are skipped.
        if (z <= 0.1) return;

        // Perspective projection with a vertical fov.
        Window w = mc.getWindow();
        double tanHalf = Math.tan(Math.toRadians(RulerView.getFov()) / 2);
        // Width and height are kept at least one so a minimised window cannot divide by zero.
        double aspect = (double) Math.max(1, w.getWidth()) / Math.max(1, w.getHeight());
        // Example: a point 10 blocks deep and 2 blocks up with a 70 degree fov gives tanHalf about
        // 0.70 and ndcY about 2 / 7.0 = 0.29, a bit above the centre.
        double ndcY = v.dot(up) / (z * tanHalf);
        // Screen x grows to the right while the dot with right is negated, because right here is
        // cos/sin of the yaw, which points the other way from screen right in this camera's basis.
        double ndcX = -v.dot(right) / (z * tanHalf * aspect);

        double ww = w.getScreenWidth(), wh = w.getScreenHeight();
        double x = (ndcX + 1) / 2 * ww;
        // Screen y runs downward, so ndcY of 1 maps to the top edge and -1 to the bottom.
        double y = (1 - ndcY) / 2 * wh;

        SDLMouse.SDL_WarpMouseInWindow(w.handle(), (float) x, (float) y);

        // The mouse handler's own position fields are set as well.
        try {
            // The fields are looked up by name on the handler's runtime class; if either is absent
            // the exception is caught and only logged, and the warp above still stands.
            var fx = mc.mouseHandler.getClass().getDeclaredField("xpos");
            var fy = mc.mouseHandler.getClass().getDeclaredField("ypos");
            fx.setAccessible(true);
            fy.setAccessible(true);
            fx.setDouble(mc.mouseHandler, x);
            fy.setDouble(mc.mouseHandler, y);
        } catch (ReflectiveOperationException e) {
            log("can't place the cursor: {}", e.toString());
        }
    }

    private static void button(Minecraft mc, int button, boolean down) {
        mc.mouseHandler.onButton(mc.getWindow().handle(),
                new net.minecraft.client.input.MouseButtonInfo(button, 0), down ? 1 : 0);
    }

    private static void shot(Minecraft mc, String name) {
        Screenshot.grab(mc.gameDirectory, name + ".png", mc.gameRenderer.mainRenderTarget(), 1,
                m -> log("{}", m.getString()));
    }

}
