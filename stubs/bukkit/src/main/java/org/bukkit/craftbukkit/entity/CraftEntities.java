// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Ambient;
import org.bukkit.entity.Animals;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Display;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Flying;
import org.bukkit.entity.Ghast;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Painting;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.TextDisplay;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WaterMob;
import org.bukkit.entity.Wither;
import org.bukkit.entity.Zombie;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;

import java.util.UUID;

/** The entity kinds of the server, one small class each, and the factory that picks one for an EntityType. */
public final class CraftEntities {
    private CraftEntities() {}

    public static CraftEntity create(CraftWorld w, EntityType t, Location l) {
        UUID id = UUID.randomUUID();
        Class<? extends Entity> c = t.getEntityClass();
        if (c == Item.class) return new CraftItem(w, t, l, id);
        if (c == ArmorStand.class) return new CraftArmorStand(w, t, l, id);
        if (c == ItemFrame.class) return new CraftItemFrame(w, t, l, id);
        if (c == Painting.class) return new CraftPainting(w, t, l, id);
        if (c == TNTPrimed.class) return new CraftTNTPrimed(w, t, l, id);
        if (c == FallingBlock.class) return new CraftFallingBlock(w, t, l, id);
        if (c == ExperienceOrb.class) return new CraftExperienceOrb(w, t, l, id);
        if (c == Arrow.class) return new CraftArrow(w, t, l, id);
        if (c == AbstractArrow.class) return new CraftAbstractArrow(w, t, l, id);
        if (c == Firework.class) return new CraftFirework(w, t, l, id);
        if (c == Fireball.class) return new CraftFireball(w, t, l, id);
        if (c == Projectile.class) return new CraftProjectile(w, t, l, id);
        if (c == Minecart.class) return new CraftMinecart(w, t, l, id);
        if (c == Boat.class) return new CraftBoat(w, t, l, id);
        if (c == Zombie.class) return new CraftZombie(w, t, l, id);
        if (c == Creeper.class) return new CraftCreeper(w, t, l, id);
        if (c == Enderman.class) return new CraftEnderman(w, t, l, id);
        if (c == Monster.class) return new CraftMonster(w, t, l, id);
        if (c == Ghast.class) return new CraftGhast(w, t, l, id);
        if (c == Flying.class) return new CraftFlying(w, t, l, id);
        if (c == Wither.class) return new CraftWither(w, t, l, id);
        if (c == EnderDragon.class) return new CraftEnderDragon(w, t, l, id);
        if (c == Tameable.class) return new CraftTameable(w, t, l, id);
        if (c == Animals.class) return new CraftAnimals(w, t, l, id);
        if (c == Ambient.class) return new CraftAmbient(w, t, l, id);
        if (c == WaterMob.class) return new CraftWaterMob(w, t, l, id);
        if (c == Villager.class) return new CraftVillager(w, t, l, id);
        if (c == AbstractVillager.class) return new CraftAbstractVillager(w, t, l, id);
        if (c == Mob.class) return new CraftMob(w, t, l, id);
        if (c == TextDisplay.class) return new CraftTextDisplay(w, t, l, id);
        if (c == Display.class) return new CraftDisplay(w, t, l, id);
        // Types whose class has no exact match above, such as Cow or Husk, get a bare living
        // entity here, so checks like instanceof Animals or instanceof Zombie fail for them,
        // unlike the server, which builds each type's own class.
        if (c != null && LivingEntity.class.isAssignableFrom(c)) return new CraftLivingEntity(w, t, l, id);
        // Non-living types with no match, such as a snowball, become a plain entity that is not a
        // Projectile in this stub.
        return new CraftEntity(w, t, l, id);
    }

    /** A mob; Paper's setAware switches its goals off. */
    public static class CraftMob extends CraftLivingEntity implements Mob {
        private LivingEntity target;
        private boolean aware = true;

        public CraftMob(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }

        @Override public LivingEntity getTarget() { return target; }
        @Override public void setTarget(LivingEntity target) { this.target = target; }
        /** Paper. */
        public boolean isAware() { return aware; }
        /** Paper. */
        public void setAware(boolean aware) { this.aware = aware; }
    }

    public static class CraftMonster extends CraftMob implements Monster {
        public CraftMonster(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }
    }

    public static class CraftCreeper extends CraftMonster implements Creeper {
        public CraftCreeper(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }
        /**
         * Always false in this stub, unlike the server, which reports whether this creeper is
         * charged.
         */
        @Override public boolean isPowered() { return false; }
    }

    public static class CraftEnderman extends CraftMonster implements Enderman {
        public CraftEnderman(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }
    }

    public static class CraftWither extends CraftMonster implements Wither {
        public CraftWither(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }
    }

    public static class CraftEnderDragon extends CraftMob implements EnderDragon {
        public CraftEnderDragon(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }
    }

    public static class CraftFlying extends CraftMob implements Flying {
        public CraftFlying(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }
    }

    public static class CraftGhast extends CraftFlying implements Ghast {
        public CraftGhast(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }
    }

    public static class CraftAmbient extends CraftMob implements Ambient {
        public CraftAmbient(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }
    }

    public static class CraftWaterMob extends CraftMob implements WaterMob {
        public CraftWaterMob(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }
    }

    /** A mob with an age: negative is a baby. */
    public static class CraftAgeable extends CraftMob implements org.bukkit.entity.Ageable {
        private int age;

        public CraftAgeable(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }

        @Override public int getAge() { return age; }
        @Override public void setAge(int age) { this.age = age; }
        @Override public boolean isAdult() { return age >= 0; }
        @Override public void setAdult() { if (age < 0) age = 0; }
        @Override public void setBaby() { if (age >= 0) age = -24000; }
    }

    public static class CraftZombie extends CraftAgeable implements Zombie {
        public CraftZombie(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }
    }

    public static class CraftAnimals extends CraftAgeable implements Animals {
        private boolean loveMode;

        public CraftAnimals(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }

        @Override public boolean isLoveMode() { return loveMode; }
        public void setLoveMode(boolean loveMode) { this.loveMode = loveMode; }
    }

    public static class CraftTameable extends CraftAnimals implements Tameable {
        private boolean tamed;

        public CraftTameable(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }

        @Override public boolean isTamed() { return tamed; }
        @Override public void setTamed(boolean tamed) { this.tamed = tamed; }
    }

    public static class CraftAbstractVillager extends CraftAgeable implements AbstractVillager {
        private final CraftInventory inventory = new CraftInventory(InventoryType.CHEST, 8, this);
        private int recipeCount;

        public CraftAbstractVillager(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }

        /**
         * Here the count is a stored number with no recipes behind it, unlike the server, where it
         * is the size of the villager's recipe list.
         */
        @Override public int getRecipeCount() { return recipeCount; }
        public void setRecipeCount(int count) { this.recipeCount = count; }
        @Override public Inventory getInventory() { return inventory; }
    }

    public static class CraftVillager extends CraftAbstractVillager implements Villager {
        private Profession profession = Profession.NONE;

        public CraftVillager(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }

        @Override public Profession getProfession() { return profession; }
        @Override public void setProfession(Profession profession) { this.profession = profession; }
    }

    public static class CraftArmorStand extends CraftLivingEntity implements ArmorStand {
        private boolean visible = true;
        private boolean marker;
        private boolean small;

        public CraftArmorStand(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }

        @Override public boolean isVisible() { return visible; }
        @Override public void setVisible(boolean visible) { this.visible = visible; }
        @Override public boolean isMarker() { return marker; }
        @Override public void setMarker(boolean marker) { this.marker = marker; }
        @Override public boolean isSmall() { return small; }
        @Override public void setSmall(boolean small) { this.small = small; }
    }

    public static class CraftItemFrame extends CraftEntity implements ItemFrame {
        private ItemStack item;
        private boolean frozen;

        public CraftItemFrame(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }

        @Override public ItemStack getItem() { return item == null ? new ItemStack(Material.AIR) : item.clone(); }
        @Override public void setItem(ItemStack item) { this.item = item == null ? null : item.clone(); }
        /** Paper extra reached by reflection: a frozen frame is not ticked. */
        public boolean isFrozen() { return frozen; }
        public void setFrozen(boolean frozen) { this.frozen = frozen; }
    }

    public static class CraftPainting extends CraftEntity implements Painting {
        public CraftPainting(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }
    }

    public static class CraftMinecart extends CraftEntity implements Minecart {
        public CraftMinecart(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }
    }

    public static class CraftBoat extends CraftEntity implements Boat {
        public CraftBoat(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }
    }

    public static class CraftFallingBlock extends CraftEntity implements FallingBlock {
        private Material material = Material.SAND;

        public CraftFallingBlock(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }

        @Override public Material getMaterial() { return material; }
        public void setMaterial(Material material) { this.material = material; }
    }

    public static class CraftTNTPrimed extends CraftEntity implements TNTPrimed {
        private int fuseTicks = 80;
        private float yield = 4;

        public CraftTNTPrimed(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }

        @Override public int getFuseTicks() { return fuseTicks; }
        @Override public void setFuseTicks(int ticks) { this.fuseTicks = ticks; }
        @Override public float getYield() { return yield; }
        @Override public void setYield(float yield) { this.yield = yield; }
    }

    public static class CraftExperienceOrb extends CraftEntity implements ExperienceOrb {
        private int experience;

        public CraftExperienceOrb(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }

        @Override public int getExperience() { return experience; }
        @Override public void setExperience(int value) { this.experience = value; }
    }

    public static class CraftProjectile extends CraftEntity implements Projectile {
        private ProjectileSource shooter;

        public CraftProjectile(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }

        @Override public ProjectileSource getShooter() { return shooter; }
        @Override public void setShooter(ProjectileSource source) { this.shooter = source; }
    }

    public static class CraftFireball extends CraftProjectile implements Fireball {
        private float yield = 1;

        public CraftFireball(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }

        @Override public float getYield() { return yield; }
        @Override public void setYield(float yield) { this.yield = yield; }
    }

    public static class CraftAbstractArrow extends CraftProjectile implements AbstractArrow {
        private boolean inBlock;

        public CraftAbstractArrow(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }

        @Override public boolean isInBlock() { return inBlock; }
        public void setInBlock(boolean inBlock) { this.inBlock = inBlock; }
    }

    public static class CraftArrow extends CraftAbstractArrow implements Arrow {
        public CraftArrow(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }
    }

    public static class CraftFirework extends CraftProjectile implements Firework {
        public CraftFirework(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }
        /**
         * This stub removes the firework at once with no explosion, effects or damage, unlike the
         * server, where it explodes at the next chance as if its fuse had run out.
         */
        @Override public void detonate() { remove(); }
    }

    public static class CraftDisplay extends CraftEntity implements Display {
        private Billboard billboard = Billboard.FIXED;

        public CraftDisplay(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }

        @Override public Billboard getBillboard() { return billboard; }
        @Override public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    }

    public static class CraftTextDisplay extends CraftDisplay implements TextDisplay {
        private String text;
        private boolean shadowed;
        private Color background;

        public CraftTextDisplay(CraftWorld w, EntityType t, Location l, UUID id) { super(w, t, l, id); }

        @Override public String getText() { return text; }
        @Override public void setText(String text) { this.text = text; }
        @Override public boolean isShadowed() { return shadowed; }
        @Override public void setShadowed(boolean shadow) { this.shadowed = shadow; }
        @Override public Color getBackgroundColor() { return background; }
        @Override public void setBackgroundColor(Color color) { this.background = color; }
    }
}
