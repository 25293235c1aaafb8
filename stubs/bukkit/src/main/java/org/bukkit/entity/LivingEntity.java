// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
    double getHealth();
    void setHealth(double health);
    double getMaxHealth();
    boolean hasAI();
    void setAI(boolean ai);
    boolean isLeashed();
    boolean isCollidable();
    void setCollidable(boolean collidable);
    boolean getRemoveWhenFarAway();
    void setRemoveWhenFarAway(boolean remove);
    Player getKiller();
}
