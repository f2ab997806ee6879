package com.britenix.reignofnether.building;

import com.britenix.reignofnether.hud.Button;

import java.util.function.Consumer;

import net.minecraft.world.level.Level;

/**
 * One entry of a production building's queue: its cost, paid when queued, and its time; when the
 * time runs out onComplete runs on both sides (the server's spawns the unit).
 */
public abstract class ProductionItem {
    public Consumer<Level> onComplete = level -> { };
    public int foodCost = 0;
    public int woodCost = 0;
    public int oreCost = 0;
    public int popCost = 0;
    public final int ticksToProduce;
    protected float ticksLeft;

    public ProductionItem(ProductionBuilding building, int ticks) {
        // A count below 1 becomes 1, so even a zero-tick item takes at least one call of tick with
        // speed 1.
        this.ticksToProduce = Math.max(1, ticks);
        this.ticksLeft = this.ticksToProduce;
    }

    public abstract String getItemName();

    public abstract Button getCancelButton(ProductionBuilding prodBuilding, boolean first);

    /** Server: false refuses the item before it is charged (e.g. a second hero). */
    public boolean canQueue(String ownerName) {
        return true;
    }

    /** Advances by speed ticks; true (after running onComplete) when finished. */
    public boolean tick(Level level, float speed) {
        // Fractional speeds add up in the float; 12 ticks at speed 1.5 reach exactly 0 on the 8th
        // call, which counts as finished.
        ticksLeft -= speed;
        if (ticksLeft > 0)
            return false;
        onComplete.accept(level);
        return true;
    }
}
