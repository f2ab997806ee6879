/*
 * Holds the synced ruler names and this player's temporary block positions in concurrent sets,
 * which RulerClient replaces from packets and other client code queries by name or position.
 */
package com.britenix.reignofnether.ruler;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class RulerClientHooks {

    static final Set<String> rulers = ConcurrentHashMap.newKeySet();
    // This player's own temporary blocks - see RulerClientboundPacket.BLOCKS
    static final Set<BlockPos> ownTempBlocks = ConcurrentHashMap.newKeySet();

    public static boolean isOwnTempBlock(BlockPos pos) {
        return ownTempBlocks.contains(pos);
    }

    /**
     * Matches on the player's name, so it works for any player entity the client sees.
     */
    public static boolean isRuler(Player player) {
        return rulers.contains(player.getName().getString());
    }
    
    public static boolean isRuler(String name) {
        return rulers.contains(name);
    }

}
