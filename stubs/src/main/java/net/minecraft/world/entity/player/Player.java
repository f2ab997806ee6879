// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.EntityHitResult;

/** A player: named by its profile, with inventory, food, abilities and item cooldowns; attacks fire AttackEntityCallback. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.BLOCK_INTERACTION_RANGE).add(Attributes.ENTITY_INTERACTION_RANGE);
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    @Override
    public String getScoreboardName() { return gameProfile.getName(); }

    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    /**
     * Read from the instabuild ability here, while in Minecraft it follows the player's game mode.
     */
    public boolean isCreative() { return abilities.instabuild; }
    /**
     * Always false here, while in Minecraft it follows the player's game mode.
     */
    @Override
    public boolean isSpectator() { return false; }
    public boolean isLocalPlayer() { return false; }

    /** Shows a message to this player (chat, or the action bar when overlay). */
    public void displayClientMessage(Component message, boolean overlay) {}

    /** Shows a message on this player's action bar. */
    public void sendOverlayMessage(Component message) { displayClientMessage(message, true); }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.getSelectedSlot(), stack);
        else super.setItemSlot(slot, stack);
    }

    /**
     * Ignores the block, the held tool, effects and water here, while Minecraft builds the speed
     * from these and only divides it by five off the ground.
     */
    public float getDestroySpeed(BlockState state) {
        return onGround() ? 1.0F : 0.2F;
    }

    /**
     * Always true here, unlike Minecraft, which gives false when a block that needs a proper tool
     * is broken with the wrong item.
     */
    public boolean hasCorrectToolForDrops(BlockState state) {
        return true;
    }

    /** A melee hit on the target, unless an AttackEntityCallback listener answers other than PASS. */
    public void attack(Entity target) {
        InteractionResult r = AttackEntityCallback.EVENT.invoker().interact(this, level(), InteractionHand.MAIN_HAND, target,
                new EntityHitResult(target));
        if (r != InteractionResult.PASS) return;
        if (!target.isAttackable() || !(level() instanceof ServerLevel sl)) return;
        // Uses the flat attack damage here, with none of the attack-cooldown scaling, critical
        // hits, sweeps or enchantment bonus that Minecraft applies.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = damageSources().playerAttack(this);
        if (target.hurtServer(sl, source, damage)) {
            float yaw = getYRot() * ((float) Math.PI / 180F);
            if (target instanceof LivingEntity le) le.knockback(0.4, Math.sin(yaw), -Math.cos(yaw));
            setLastHurtMob(target);
        }
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    /** Players stay in the level when dead, until they respawn. */
    @Override
    protected void tickDeath() { ++deathTime; }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return super.isInvulnerableTo(level, source)
                || (abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY));
    }

    @Override
    public boolean isPushable() { return !isSpectator() && super.isPushable(); }
}
