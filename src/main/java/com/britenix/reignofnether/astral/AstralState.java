package com.britenix.reignofnether.astral;

import com.britenix.reignofnether.compat.PersistentData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;

/** Who is ascended and how much essence each owner holds, as either side knows it. */
public class AstralState {

    // client copies, filled by AstralClientboundPacket
    public static final Map<String, Float> clientEssence = new HashMap<>();
    public static final Set<Integer> clientAscendedIds = new HashSet<>();

    public static float getClientEssence(String ownerName) {
        // An owner the server has not reported reads as 0 essence rather than as missing.
        return clientEssence.getOrDefault(ownerName, 0f);
    }

    /** Server: the persistent flag set by the ascension; client: the ids the server announced. */
    public static boolean isAscended(LivingEntity entity) {
        if (entity.level().isClientSide())
            return clientAscendedIds.contains(entity.getId());
        // On the server, an entity that never received the flag counts as not ascended.
        return PersistentData.of(entity).getBooleanOr("ronAscended", false);
    }
}
