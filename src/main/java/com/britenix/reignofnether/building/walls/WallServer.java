/*
 * Carries out wall requests from clients: placing a dragged segment, cancelling one by its posts,
 * and upgrading a connected palisade to stone. The owner is always the sending player's name, so
 * every lookup and charge is limited to that player's walls and resources. Placement reruns
 * WallRules.layout with clientSide false, so the server's building list and territory decide, and
 * only a plan that passes becomes a WallSegment handed to BuildingServerEvents. Upgrades check the
 * capitol level first, then pay segment by segment along the chain from
 * WallRules.connectedPalisade.
 */
package com.britenix.reignofnether.building.walls;

import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.resources.ResourceName;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientboundPacket;
import com.britenix.reignofnether.resources.ResourcesServerEvents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Applies wall requests on the server: placement, cancelling and stone upgrades. Requests are
 * validated again here; rejected ones are reported to the player.
 */
public final class WallServer {

    private WallServer() { }

    public static void place(ServerPlayer player, BlockPos startPost, BlockPos endPost,
                             boolean gate, boolean cannon, int[] builderIds, boolean queue) {
        ServerLevel level = (ServerLevel) player.level();
        String owner = player.getName().getString();
        // The style comes from the owner's faction here on the server; the request carries none.
        int style = WallRules.styleOf(NationUtil.getFaction(level, owner));

        WallRules.Layout layout = WallRules.layout(level, false, startPost, endPost, gate, cannon, style, owner);
        if (!layout.ok()) {
            // A failed layout normally carries its problem key; the blocked key is only a fallback
            // for a missing plan with no reason given.
            player.sendOverlayMessage(Component.translatable(layout.problem() != null
                    ? layout.problem() : "wall.reignofnether.blocked").withStyle(ChatFormatting.RED));
            return;
        }

        WallSegment wall = new WallSegment(level, layout.plan(), owner);
        BuildingServerEvents.placeWall(wall, owner, builderIds, queue);
    }

    public static void cancel(ServerPlayer player, BlockPos startPost, BlockPos endPost) {
        String owner = player.getName().getString();
        for (WallSegment w : WallRules.walls(false)) {
            if (!w.ownerName.equals(owner))
                continue;
            // Posts must match in the order they were dragged: a request naming end then start
            // finds nothing, and an unmatched request does nothing.
            if (samePost(w.plan.start, startPost) && samePost(w.plan.end, endPost)) {
                BuildingServerEvents.cancelBuilding(w, owner);
                return;
            }
        }
    }

    private static boolean samePost(BlockPos a, BlockPos b) {
        // Y is ignored because the stored posts carry the ground height that layout found, not the
        // height the client sent.
        return a.getX() == b.getX() && a.getZ() == b.getZ();
    }

    /**
     * Upgrades the connected palisade running through the clicked wall to stone, paying ore per
     * segment for as many segments as can be afforded. Later segments queue behind the first.
     */
    public static void upgrade(ServerPlayer player, BlockPos wallPos, int[] builderIds, boolean queue) {
        String owner = player.getName().getString();
        Building clicked = BuildingUtils.findBuilding(false, wallPos);
        if (!(clicked instanceof WallSegment wall) || !wall.ownerName.equals(owner))
            return;

        if (!WallRules.canBuildStone(false, owner)) {
            player.sendOverlayMessage(Component.translatable("wall.reignofnether.no_stone",
                    WallRules.STONE_CAPITOL_LEVEL).withStyle(ChatFormatting.RED));
            return;
        }

        List<WallSegment> chain = WallRules.connectedPalisade(false, wall);
        if (chain.isEmpty()) {
            player.sendOverlayMessage(Component.translatable("wall.reignofnether.nothing_to_upgrade"));
            return;
        }

        int size = chain.size();
        int done = 0;
        // Segments are paid in chain order, and the loop stops at the first one that cannot be
        // afforded, so a cheaper segment further along is never tried.
        for (WallSegment w : chain) {
            int ore = w.plan.stoneOre();
            if (!ResourcesServerEvents.canAfford(owner, ResourceName.ORE, ore)) {
                // Warn only when not even the first segment could be paid for.
                if (done == 0)
                    ResourcesClientboundPacket.warnInsufficientResources(owner, true, true, false);
                break;
            }
            ResourcesServerEvents.addSubtractResources(new Resources(owner, 0, 0, -ore));
            w.oreCost += ore;
            w.startTurningToStone();
            // Only the first upgraded segment follows the player's queue flag; each later one is
            // queued behind it, so three paid segments get queue, true, true.
            BuildingServerEvents.assignBuilders(builderIds, queue || done > 0, w);
            done++;
        }

        // The message reports done against size, e.g. 3 of 5 when only three segments could be
        // paid for.
        if (done > 0)
            player.sendOverlayMessage(Component.translatable("wall.reignofnether.upgrading",
                            done, size)
                    .withStyle(ChatFormatting.GOLD));
    }
}
