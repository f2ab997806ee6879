// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.illager.Vindicator;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull;

/** The vanilla entity types the mod names. */
public final class EntityTypes {
    private EntityTypes() {}
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = reg("lightning_bolt",
            EntityType.Builder.of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<Horse> HORSE = reg("horse", EntityType.Builder.of(Horse::new, MobCategory.CREATURE).sized(1.3964844F, 1.6F));
    public static final EntityType<Husk> HUSK = reg("husk", EntityType.Builder.of(Husk::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<IronGolem> IRON_GOLEM = reg("iron_golem", EntityType.Builder.of(IronGolem::new, MobCategory.MISC).sized(1.4F, 2.7F));
    public static final EntityType<Vindicator> VINDICATOR = reg("vindicator", EntityType.Builder.of(Vindicator::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Hoglin> HOGLIN = reg("hoglin", EntityType.Builder.of(Hoglin::new, MobCategory.MONSTER).sized(1.3964844F, 1.4F));
    public static final EntityType<Ghast> GHAST = reg("ghast", EntityType.Builder.of(Ghast::new, MobCategory.MONSTER).fireImmune().sized(4.0F, 4.0F));
    public static final EntityType<Slime> SLIME = reg("slime", EntityType.Builder.of(Slime::new, MobCategory.MONSTER).sized(0.52F, 0.52F));
    public static final EntityType<Creeper> CREEPER = reg("creeper", EntityType.Builder.of(Creeper::new, MobCategory.MONSTER).sized(0.6F, 1.7F));
    public static final EntityType<ItemEntity> ITEM = reg("item", EntityType.Builder.<ItemEntity>of((t, l) -> new ItemEntity(t, l), MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<PrimedTnt> TNT = reg("tnt", EntityType.Builder.of(PrimedTnt::new, MobCategory.MISC).fireImmune().sized(0.98F, 0.98F));
    public static final EntityType<Arrow> ARROW = reg("arrow", EntityType.Builder.<Arrow>of((t, l) -> new Arrow(t, l), MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<WitherSkull> WITHER_SKULL = reg("wither_skull", EntityType.Builder.<WitherSkull>of((t, l) -> new WitherSkull(t, l), MobCategory.MISC).sized(0.3125F, 0.3125F));
    public static final EntityType<FireworkRocketEntity> FIREWORK_ROCKET = reg("firework_rocket",
            EntityType.Builder.<FireworkRocketEntity>of((t, l) -> new FireworkRocketEntity(t, l), MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<Player> PLAYER = reg("player", EntityType.Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F));

    /**
     * Each type is only built under the default namespace; vanilla's EntityType constants are also
     * registered in the built-in entity type registry, which this stub does not do.
     */
    private static <T extends Entity> EntityType<T> reg(String name, EntityType.Builder<T> builder) {
        return builder.build(Identifier.withDefaultNamespace(name));
    }
}
