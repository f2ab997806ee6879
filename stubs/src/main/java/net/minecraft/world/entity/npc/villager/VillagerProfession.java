// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity.npc.villager;

public record VillagerProfession(String name) {
    @Override
    public String toString() { return name; }
}
