package com.britenix.reignofnether.unit.packets;

import net.minecraft.world.entity.LivingEntity;

// server -> client: what a worker is doing after the server reassigned it
public class UnitSyncWorkerClientBoundPacket {

    // no client code keeps or reads a worker's state, so nothing is sent
    public static void sendSyncWorkerPacket(LivingEntity entity) {
    }
}
