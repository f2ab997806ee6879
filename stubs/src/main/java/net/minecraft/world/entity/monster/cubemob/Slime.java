// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity.monster.cubemob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class Slime extends Mob implements Enemy {
    private int size = 1;

    public Slime(EntityType<? extends Slime> type, Level level) { super(type, level); }

    public int getSize() { return size; }
    /**
     * Sets no health, speed or damage from the size, unlike Minecraft.
     */
    public void setSize(int size, boolean resetHealth) {
        this.size = Math.max(1, size);
        if (resetHealth) setHealth(getMaxHealth());
    }
    public boolean isTiny() { return size <= 1; }
}
