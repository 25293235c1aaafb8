// Stand-in for Minecraft (not the real game).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A thing in a world: type, place, motion, name, riders. Nothing moves by itself. */
public class Entity {

    private static int nextId;

    public int tickCount;
    /** Passes through blocks and other entities. */
    public boolean noPhysics;
    /** Ticks left before the entity may use a portal again. */
    public int portalCooldown;
    private final int id = ++nextId;
    private final EntityType<?> type;
    private Level level;
    private final UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private Component customName;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private boolean removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public Level level() { return level; }
    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    /**
     * Only stores the coordinates, unlike the game, which also moves the bounding box and tells
     * the world when the entity changes chunk section.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean hasCustomName() { return customName != null; }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { this.customName = name; }

    /**
     * Hands out the live, mutable list, where the game returns an immutable one.
     */
    public List<Entity> getPassengers() { return passengers; }
    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }

    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }

    /** Takes the entity out of its world. */
    public void discard() {
        if (removed) return;
        removed = true;
        if (vehicle != null) vehicle.passengers.remove(this);
        for (Entity passenger : new ArrayList<>(passengers)) passenger.vehicle = null;
        passengers.clear();
        if (level != null) level.removeEntity(this);
    }

    /**
     * Removes the entity just as discard does, while the game records a killed rather than a
     * discarded removal reason.
     */
    public void kill() { discard(); }

    public void tick() {
        tickCount++;
        if (portalCooldown > 0) portalCooldown--;
    }

    @Override
    public String toString() {
        return type.toShortString() + (customName != null ? " '" + customName.getString() + "'" : "")
                + " at " + blockPosition().toShortString() + " age " + tickCount
                + (noPhysics ? " noPhysics" : "") + (portalCooldown > 0 ? " portalCooldown " + portalCooldown : "");
    }
}
