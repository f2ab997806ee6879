/*
 * Holds the client's copy of each owner's resource stock. The clientbound resources packet fills
 * and changes it through syncResources, removeResources and clear. Stocks are read by owner name
 * through getResources, or for the local player through getOwnResources.
 */
package com.britenix.reignofnether.resources;


import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/** Client side: the stocks synced from the server. */
public class ResourcesClientEvents {

    /**
     * Holds at most one entry per owner name, because syncResources updates a matching entry
     * instead of adding a second one.
     */
    private static final List<Resources> resourcesList = new ArrayList<>();

    public static @Nullable Resources getResources(String playerName) {
        for (Resources r : resourcesList)
            if (r.ownerName.equals(playerName))
                return r;
        return null;
    }

    public static @Nullable Resources getOwnResources() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? null : getResources(mc.player.getName().getString());
    }

    /** The "+N" texts where resources were gathered: nothing draws them yet, so none are kept. */
    public static void addFloatingTextsFromResources(Resources res, BlockPos pos) {
    }

    /**
     * Copies the numbers into the existing entry, so any Resources object already returned by
     * getResources shows the new stock.
     */
    static void syncResources(Resources res) {
        Resources own = getResources(res.ownerName);
        if (own == null)
            resourcesList.add(res);
        else {
            own.food = res.food;
            own.wood = res.wood;
            own.ore = res.ore;
        }
    }

    static void removeResources(String ownerName) {
        resourcesList.removeIf(r -> r.ownerName.equals(ownerName));
    }

    static void clear() {
        resourcesList.clear();
    }
}
