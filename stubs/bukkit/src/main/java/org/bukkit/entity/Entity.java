// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.entity;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataHolder;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Bukkit's Entity also extends Nameable, which declares the custom-name methods. This stub
 * declares them here instead, so an entity here is not a Nameable.
 */
public interface Entity extends Metadatable, CommandSender, PersistentDataHolder {
    Location getLocation();
    Location getLocation(Location into);
    World getWorld();
    Chunk getChunk();
    Server getServer();
    UUID getUniqueId();
    int getEntityId();
    EntityType getType();
    boolean isValid();
    boolean isDead();
    void remove();
    int getTicksLived();
    void setTicksLived(int ticks);
    String getCustomName();
    void setCustomName(String name);
    boolean isCustomNameVisible();
    void setCustomNameVisible(boolean visible);
    List<Entity> getPassengers();
    Entity getPassenger();
    boolean setPassenger(Entity passenger);
    boolean addPassenger(Entity passenger);
    boolean removePassenger(Entity passenger);
    boolean eject();
    Entity getVehicle();
    boolean isInsideVehicle();
    boolean leaveVehicle();
    boolean teleport(Location location);
    boolean teleport(Entity destination);
    List<Entity> getNearbyEntities(double x, double y, double z);
    Set<String> getScoreboardTags();
    boolean addScoreboardTag(String tag);
    boolean removeScoreboardTag(String tag);
    boolean isOnGround();
    boolean hasGravity();
    void setGravity(boolean gravity);
    boolean isSilent();
    void setSilent(boolean silent);
    boolean isGlowing();
    void setGlowing(boolean glowing);
    boolean isInvulnerable();
    void setInvulnerable(boolean invulnerable);
    boolean isPersistent();
    void setPersistent(boolean persistent);
    int getFireTicks();
    void setFireTicks(int ticks);
    /** Folia: the entity's scheduler; works only when the Folia classes are on the class path. */
    Object getScheduler();
}
