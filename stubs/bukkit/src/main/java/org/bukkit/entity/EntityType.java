// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.entity;

import java.util.Locale;

public enum EntityType {
    PLAYER(Player.class, true), ITEM(Item.class, false), DROPPED_ITEM(Item.class, false), EXPERIENCE_ORB(ExperienceOrb.class, false),
    ARMOR_STAND(ArmorStand.class, true), ITEM_FRAME(ItemFrame.class, false), GLOW_ITEM_FRAME(ItemFrame.class, false), PAINTING(Painting.class, false),
    TNT(TNTPrimed.class, false), PRIMED_TNT(TNTPrimed.class, false), FALLING_BLOCK(FallingBlock.class, false),
    ARROW(Arrow.class, false), SPECTRAL_ARROW(AbstractArrow.class, false), TRIDENT(AbstractArrow.class, false),
    SNOWBALL(Projectile.class, false), EGG(Projectile.class, false), ENDER_PEARL(Projectile.class, false), FIREBALL(Fireball.class, false),
    SMALL_FIREBALL(Fireball.class, false), WITHER_SKULL(Projectile.class, false), FIREWORK(Projectile.class, false), FIREWORK_ROCKET(Projectile.class, false),
    MINECART(Minecart.class, false), CHEST_MINECART(Minecart.class, false), HOPPER_MINECART(Minecart.class, false), TNT_MINECART(Minecart.class, false),
    BOAT(Boat.class, false), OAK_BOAT(Boat.class, false),
    ZOMBIE(Zombie.class, true), HUSK(Zombie.class, true), DROWNED(Zombie.class, true), ZOMBIE_VILLAGER(Zombie.class, true),
    SKELETON(Monster.class, true), CREEPER(Creeper.class, true), SPIDER(Monster.class, true), CAVE_SPIDER(Monster.class, true),
    ENDERMAN(Enderman.class, true), WITCH(Monster.class, true), BLAZE(Monster.class, true), PILLAGER(Monster.class, true),
    SLIME(Mob.class, true), MAGMA_CUBE(Mob.class, true), PHANTOM(Flying.class, true), GHAST(Ghast.class, true),
    WITHER(Wither.class, true), ENDER_DRAGON(EnderDragon.class, true),
    COW(Animals.class, true), PIG(Animals.class, true), SHEEP(Animals.class, true), CHICKEN(Animals.class, true),
    RABBIT(Animals.class, true), HORSE(Tameable.class, true), WOLF(Tameable.class, true), CAT(Tameable.class, true), PARROT(Tameable.class, true),
    BAT(Ambient.class, true), SQUID(WaterMob.class, true), COD(WaterMob.class, true), SALMON(WaterMob.class, true),
    VILLAGER(Villager.class, true), WANDERING_TRADER(AbstractVillager.class, true), IRON_GOLEM(Mob.class, true),
    TEXT_DISPLAY(TextDisplay.class, false), ITEM_DISPLAY(Display.class, false), BLOCK_DISPLAY(Display.class, false), INTERACTION(Entity.class, false),
    UNKNOWN(null, false);

    private final Class<? extends Entity> entityClass;
    private final boolean alive;

    EntityType(Class<? extends Entity> entityClass, boolean alive) { this.entityClass = entityClass; this.alive = alive; }

    public Class<? extends Entity> getEntityClass() { return entityClass; }
    public boolean isAlive() { return alive; }
    public boolean isSpawnable() { return this != PLAYER && this != UNKNOWN; }
    /**
     * Gives the lower-cased constant name, so DROPPED_ITEM gives dropped_item and PRIMED_TNT gives
     * primed_tnt. Bukkit gives each type's game id instead, which is item and tnt for those two.
     */
    public String getName() { return name().toLowerCase(Locale.ROOT); }

    public static EntityType fromName(String name) {
        if (name == null) return null;
        try { return valueOf(name.toUpperCase(Locale.ROOT)); } catch (IllegalArgumentException e) { return null; }
    }
}
