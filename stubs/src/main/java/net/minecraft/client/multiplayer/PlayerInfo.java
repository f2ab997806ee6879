// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.UUID;

/** A player in the tab list; in process the latency is 0. */
public class PlayerInfo {
    private final UUID id;
    private final String name;

    public PlayerInfo(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public int getLatency() { return 0; }
}
