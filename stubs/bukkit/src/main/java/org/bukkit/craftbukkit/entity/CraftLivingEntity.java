// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

import java.util.UUID;

public class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private double health = 20;
    private boolean ai = true;
    private boolean leashed;
    private boolean collidable = true;
    private boolean removeWhenFarAway = true;
    private Player killer;

    public CraftLivingEntity(CraftWorld world, EntityType type, Location location, UUID uuid) { super(world, type, location, uuid); }

    @Override public double getHealth() { return health; }

    @Override public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + "(" + health + ")");
        this.health = health;
    }

    /**
     * Fixed at 20 for every type, whereas the real value comes from the entity's max-health
     * attribute and differs between entity types.
     */
    @Override public double getMaxHealth() { return 20; }
    @Override public boolean hasAI() { return ai; }
    @Override public void setAI(boolean ai) { this.ai = ai; }
    @Override public boolean isLeashed() { return leashed; }
    public void setLeashed(boolean leashed) { this.leashed = leashed; }
    @Override public boolean isCollidable() { return collidable; }
    @Override public void setCollidable(boolean collidable) { this.collidable = collidable; }
    @Override public boolean getRemoveWhenFarAway() { return removeWhenFarAway; }
    @Override public void setRemoveWhenFarAway(boolean remove) { this.removeWhenFarAway = remove; }
    @Override public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
}
