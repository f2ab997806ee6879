// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = Math.max(0, Math.min(20, foodLevel)); }
    public float getSaturationLevel() { return saturationLevel; }
    public void setSaturation(float saturation) { this.saturationLevel = Math.max(0.0F, Math.min(saturation, foodLevel)); }
    public boolean needsFood() { return foodLevel < 20; }
    public void eat(int food, float saturationModifier) {
        setFoodLevel(foodLevel + food);
        setSaturation(saturationLevel + food * saturationModifier * 2.0F);
    }
}
