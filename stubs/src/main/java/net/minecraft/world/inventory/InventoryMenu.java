// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.inventory;

/** The player's own inventory screen menu (the one open when no other container is). */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu() { super(0); }
}
