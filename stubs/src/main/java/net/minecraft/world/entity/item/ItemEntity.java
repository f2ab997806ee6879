// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A dropped stack: falls, despawns after 6000 ticks, and goes into a touching player's inventory. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private float health = 5.0F;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        setItem(item);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }
    public void setPickUpDelay(int ticks) { this.pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { this.pickupDelay = 10; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }
    public int getAge() { return age; }

    @Override
    protected double getDefaultGravity() { return 0.04; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Only the general invulnerability check guards damage here. Minecraft's item also refuses
        // damage its stack cannot be hurt by, so a nether star survives explosions.
        if (isInvulnerableTo(level, source)) return false;
        health -= amount;
        if (health <= 0.0F) discard();
        return true;
    }

    /**
     * Unlike Minecraft's item, this stub neither merges nearby stacks nor lifts items in water.
     */
    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) {
            discard();
            return;
        }
        if (pickupDelay > 0) --pickupDelay;
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        Vec3 d = getDeltaMovement();
        float f = onGround() ? 0.6F * 0.98F : 0.98F;
        setDeltaMovement(d.x * f, d.y * 0.98, d.z * f);
        if (!level().isClientSide()) {
            if (++age >= 6000) {
                discard();
                return;
            }
            for (Player p : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0, 0.5, 1.0)))
                if (!isRemoved()) playerTouch(p);
        }
    }

    public void playerTouch(Player player) {
        if (level().isClientSide() || pickupDelay > 0 || player.isSpectator()) return;
        ItemStack stack = item;
        player.getInventory().add(stack);
        if (stack.isEmpty()) discard();
    }
}
