// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.metadata.MetadataStore;
import org.bukkit.craftbukkit.persistence.CraftPersistentDataContainer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** An entity record: type, place, name, flags, passengers, tags, data container, metadata. */
public class CraftEntity implements Entity {
    private static final AtomicInteger ENTITY_IDS = new AtomicInteger(1);

    protected CraftWorld world;
    protected Location location;
    private final UUID uuid;
    private final int entityId = ENTITY_IDS.getAndIncrement();
    private final EntityType type;
    private int ticksLived;
    private String customName;
    private boolean customNameVisible;
    private boolean dead;
    private final List<Entity> passengers = new ArrayList<>();
    private CraftEntity vehicle;
    private final Set<String> tags = new LinkedHashSet<>();
    private boolean gravity = true;
    private boolean silent;
    private boolean glowing;
    private boolean invulnerable;
    private boolean persistent = true;
    private int fireTicks;
    private final CraftPersistentDataContainer container = new CraftPersistentDataContainer();
    private final MetadataStore metadata = new MetadataStore();

    public CraftEntity(CraftWorld world, EntityType type, Location location, UUID uuid) {
        this.world = world; this.type = type; this.location = location.clone(); this.uuid = uuid;
        this.location.setWorld(world);
    }

    @Override public Location getLocation() { return location.clone(); }

    @Override public Location getLocation(Location into) {
        if (into == null) return null;
        into.setWorld(world); into.setX(location.getX()); into.setY(location.getY()); into.setZ(location.getZ());
        into.setYaw(location.getYaw()); into.setPitch(location.getPitch());
        return into;
    }

    @Override public World getWorld() { return world; }
    @Override public Chunk getChunk() { return world.getChunkAt(location); }
    @Override public Server getServer() { return world.getCraftServer(); }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public int getEntityId() { return entityId; }
    @Override public EntityType getType() { return type; }
    @Override public boolean isValid() { return !dead && world.entityById(uuid) == this && world.isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4); }
    @Override public boolean isDead() { return dead; }

    @Override public void remove() {
        dead = true;
        eject();
        leaveVehicle();
        world.forgetEntity(this);
    }

    /** A spawn that was cancelled: the entity never existed in the world. */
    public void discard() { dead = true; world.forgetEntity(this); }

    /** Moves without events (what the server does for plain entities). */
    public void moveTo(Location to) {
        CraftWorld target = to.getWorld() instanceof CraftWorld ? (CraftWorld) to.getWorld() : world;
        if (target != world) { world.forgetEntity(this); world = target; target.addEntity(this); }
        location = to.clone();
        location.setWorld(world);
        world.getChunkAt(location);
        for (Entity p : passengers) if (p instanceof CraftEntity) ((CraftEntity) p).moveTo(to);
    }

    @Override public int getTicksLived() { return ticksLived; }

    @Override public void setTicksLived(int ticks) {
        if (ticks < 1) throw new IllegalArgumentException("Age value must be greater than 0");
        this.ticksLived = ticks;
    }

    @Override public String getCustomName() { return customName; }
    @Override public void setCustomName(String name) { this.customName = name; }
    @Override public boolean isCustomNameVisible() { return customNameVisible; }
    @Override public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    @Override public List<Entity> getPassengers() { return new ArrayList<>(passengers); }
    @Override public Entity getPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    @Override public boolean setPassenger(Entity passenger) { eject(); return addPassenger(passenger); }

    @Override public boolean addPassenger(Entity passenger) {
        if (passenger == this || !(passenger instanceof CraftEntity) || passengers.contains(passenger)) return false;
        CraftEntity p = (CraftEntity) passenger;
        p.leaveVehicle();
        p.vehicle = this;
        passengers.add(p);
        return true;
    }

    @Override public boolean removePassenger(Entity passenger) {
        if (!passengers.remove(passenger)) return false;
        ((CraftEntity) passenger).vehicle = null;
        return true;
    }

    @Override public boolean eject() {
        if (passengers.isEmpty()) return false;
        for (Entity p : new ArrayList<>(passengers)) removePassenger(p);
        return true;
    }

    @Override public Entity getVehicle() { return vehicle; }
    @Override public boolean isInsideVehicle() { return vehicle != null; }
    @Override public boolean leaveVehicle() { return vehicle != null && vehicle.removePassenger(this); }
    @Override public boolean teleport(Location to) { if (isInsideVehicle()) return false; moveTo(to); return true; }
    @Override public boolean teleport(Entity destination) { return teleport(destination.getLocation()); }

    @Override public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> out = new ArrayList<>(world.getNearbyEntities(location, x, y, z));
        out.remove(this);
        return out;
    }

    @Override public Set<String> getScoreboardTags() { return tags; }
    /**
     * Adds the tag with no size limit; the real server refuses (returns false) once an entity
     * already has 1024 tags.
     */
    @Override public boolean addScoreboardTag(String tag) { return tags.add(tag); }
    @Override public boolean removeScoreboardTag(String tag) { return tags.remove(tag); }
    /**
     * Always reports true, whereas the real server reports whether the entity is actually standing
     * on a block.
     */
    @Override public boolean isOnGround() { return true; }
    @Override public boolean hasGravity() { return gravity; }
    @Override public void setGravity(boolean gravity) { this.gravity = gravity; }
    @Override public boolean isSilent() { return silent; }
    @Override public void setSilent(boolean silent) { this.silent = silent; }
    @Override public boolean isGlowing() { return glowing; }
    @Override public void setGlowing(boolean glowing) { this.glowing = glowing; }
    @Override public boolean isInvulnerable() { return invulnerable; }
    @Override public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    @Override public boolean isPersistent() { return persistent; }
    @Override public void setPersistent(boolean persistent) { this.persistent = persistent; }
    @Override public int getFireTicks() { return fireTicks; }
    @Override public void setFireTicks(int ticks) { this.fireTicks = ticks; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return container; }

    /**
     * Paper returns the entity's scheduler on any Paper server; this stub throws
     * UnsupportedOperationException unless the FoliaSchedulers class is on the classpath.
     */
    @Override public Object getScheduler() {
        try {
            return Class.forName("io.papermc.paper.threadedregions.FoliaSchedulers").getMethod("entity", Entity.class).invoke(null, this);
        } catch (ClassNotFoundException e) {
            throw new UnsupportedOperationException("Not a Folia server");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /* CommandSender: an entity ignores messages and holds no permissions. */
    @Override public void sendMessage(String message) {}
    @Override public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }

    @Override public String getName() {
        if (customName != null) return customName;
        // Builds the name from the enum constant, so ARMOR_STAND gives "Armor stand", while the
        // real server gives the translated entity name such as "Armor Stand".
        String n = type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    /**
     * Always false here, since isOp is false; the real server also grants nodes whose plugin.yml
     * default is true to non-op entities.
     */
    @Override public boolean hasPermission(String name) { return isOp(); }
    @Override public boolean isPermissionSet(String name) { return false; }
    @Override public boolean isOp() { return false; }
    @Override public void setOp(boolean value) {}
    @Override public Spigot spigot() { return new Spigot(); }

    @Override public void setMetadata(String key, MetadataValue value) { metadata.set(key, value); }
    @Override public List<MetadataValue> getMetadata(String key) { return metadata.get(key); }
    @Override public boolean hasMetadata(String key) { return metadata.has(key); }
    @Override public void removeMetadata(String key, Plugin owningPlugin) { metadata.remove(key, owningPlugin); }

    @Override public boolean equals(Object o) { return o instanceof CraftEntity && ((CraftEntity) o).uuid.equals(uuid); }
    @Override public int hashCode() { return uuid.hashCode(); }
    @Override public String toString() { return getClass().getSimpleName() + "{type=" + type + ",uuid=" + uuid + "}"; }
}
