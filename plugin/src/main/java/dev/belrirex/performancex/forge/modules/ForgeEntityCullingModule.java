/*
 * A repeating global task, started in onEnable and cancelled in onDisable, walks each level not in
 * disabled_worlds and discards three kinds of entity: falling blocks past an age limit, arrows
 * that have stopped moving past an age limit, and boats or minecarts that stayed in place too long
 * with no player in range. When lag awareness is on and the shared performance monitor reports
 * lagging below the threshold, each limit is halved for that sweep. Idle detection carries state
 * between sweeps: vehicleLastPos holds each vehicle's last seen position and time, and entries are
 * pruned at the end of every sweep.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Lag-aware removal of expired operational entities:
 * <ul>
 *   <li>{@code FallingBlockEntity} — uses {@code tickCount} as an age proxy,
 *       discarding when it exceeds {@code fallingBlockMaxTicks}.</li>
 *   <li>Stuck arrows — arrows without velocity older than {@code stuckArrowMaxTicks}.</li>
 *   <li>Idle boats and minecarts with no player nearby.</li>
 * </ul>
 *
 * <p>On lag-aware mode, all lifetime thresholds are halved when TPS is below
 * {@code lagTpsThreshold} — objects expire twice as fast during heavy load.
 */
public final class ForgeEntityCullingModule extends ForgeAbstractModule {

    // ---- Settings ----
    private boolean cullFallingBlocks;
    /**
     * Compared against the entity's tickCount, so the limit is an age in game ticks.
     */
    private int     fallingBlockMaxTicks;

    private boolean cullStuckArrows;
    private int     stuckArrowMaxTicks;

    private boolean cullIdleVehicles;
    /**
     * Measured in wall-clock milliseconds from System.currentTimeMillis, not in ticks.
     */
    private long    idleVehicleMaxMs;
    /**
     * Kept squared so the proximity check compares squared distances with no square root; the
     * default radius 64 gives 4096.
     */
    private double  idleVehiclePlayerRadiusSq;

    private boolean lagAware;
    private double  lagTpsThreshold;

    /**
     * Used as both the initial delay and the period of the sweep task.
     */
    private long         sweepIntervalTicks;
    private List<String> disabledWorlds;

    // ---- State ----
    private final ForgePerformanceMonitorModule monitor;
    /**
     * Starts as TaskHandle.NOOP and is reset to it on disable, so the field is never null.
     */
    private TaskHandle sweepTask = TaskHandle.NOOP;

    /**
     * Tracks the last known XYZ position and the time it was recorded for idle vehicle detection.
     * {@code [x, y, z, epochMs]}
     */
    private final ConcurrentHashMap<UUID, double[]> vehicleLastPos = new ConcurrentHashMap<>();

    public ForgeEntityCullingModule(ForgeScheduler scheduler, ForgeConfig config,
                                    ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "entity-culling"; }
    @Override public String displayName() { return "Entity Culling (Forge)"; }

    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig("entity-culling");

        cullFallingBlocks    = cfg.getBoolean("falling_blocks.enabled", true);
        fallingBlockMaxTicks = cfg.getInt("falling_blocks.max_ticks", 400);

        cullStuckArrows   = cfg.getBoolean("stuck_arrows.enabled", true);
        stuckArrowMaxTicks = cfg.getInt("stuck_arrows.max_ticks", 600);

        cullIdleVehicles = cfg.getBoolean("idle_vehicles.enabled", true);
        int idleSecs     = cfg.getInt("idle_vehicles.max_seconds", 300);
        // The 1000L literal makes this a long multiplication, so large second counts cannot
        // overflow an int.
        idleVehicleMaxMs = idleSecs * 1000L;
        double playerRadius = cfg.getDouble("idle_vehicles.player_radius", 64.0);
        idleVehiclePlayerRadiusSq = playerRadius * playerRadius;

        lagAware     = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold = cfg.getDouble("lag_aware.tps_threshold", 15.0);

        sweepIntervalTicks = cfg.getInt("sweep_interval_ticks", 200);
        disabledWorlds     = cfg.getStringList("disabled_worlds");

        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
        // Clearing the map means that after a re-enable each vehicle's idle time restarts from the
        // sweep that first sees it again.
        vehicleLastPos.clear();
    }

    // ---- Sweep ----

    private void sweep() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Lag is sampled once per sweep, so every level in this sweep uses the same thresholds.
        boolean lagging  = lagAware && monitor.isLagging(lagTpsThreshold);
        int     lagFactor = lagging ? 2 : 1;

        // Effective thresholds (halved during lag).
        int  fbMax    = fallingBlockMaxTicks / lagFactor;
        // Integer division rounds down: the default 600 ticks becomes 300 during lag, and an odd
        // value such as 401 becomes 200.
        int  arrowMax = stuckArrowMaxTicks   / lagFactor;
        long vMax     = idleVehicleMaxMs     / lagFactor;

        // One timestamp per sweep, so every vehicle recorded in this sweep gets the same time.
        long now = System.currentTimeMillis();

        for (ServerLevel level : server.getAllLevels()) {
            String worldId = level.dimension().location().toString();
            if (disabledWorlds.contains(worldId)) continue;

            List<ServerPlayer> players = level.players();

            // The loop walks this copy rather than the level's own entity view, so discards made
            // inside the loop do not act on the sequence being iterated.
            List<Entity> snapshot = new ArrayList<>();
            level.getAllEntities().forEach(snapshot::add);
            for (Entity entity : snapshot) {
                // Skip players.
                if (entity instanceof ServerPlayer) continue;

                // ---- Falling blocks ----
                if (cullFallingBlocks && entity instanceof FallingBlockEntity) {
                    // tickCount is the number of game ticks this entity has existed.
                    if (entity.tickCount >= fbMax) {
                        entity.discard();
                    }
                    // Falling blocks stop here whether or not they were discarded, so they never
                    // reach the arrow or vehicle checks.
                    continue;
                }

                // ---- Stuck arrows / projectiles with no velocity ----
                if (cullStuckArrows && entity instanceof AbstractArrow arrow) {
                    // Velocity is used as a proxy for being stuck.
                    if (arrow.getDeltaMovement().lengthSqr() < 0.0001 && arrow.tickCount >= arrowMax) {
                        // A squared speed below 0.0001 means less than 0.01 blocks per tick; both
                        // conditions must hold, so a slow but still moving old arrow is kept.
                        arrow.discard();
                    }
                    continue;
                }

                // ---- Idle boats / minecarts ----
                if (cullIdleVehicles && (entity instanceof Boat || entity instanceof AbstractMinecart)) {
                    // Ridden vehicles are never culled, and their record is dropped so idle time
                    // starts over once passengers leave.
                    if (!entity.getPassengers().isEmpty()) {
                        vehicleLastPos.remove(entity.getUUID());
                        continue;
                    }
                    // A vehicle carried by another entity is skipped but keeps its existing
                    // record.
                    if (entity.getVehicle() != null) continue;

                    double ex = entity.getX(), ey = entity.getY(), ez = entity.getZ();
                    double[] prev = vehicleLastPos.get(entity.getUUID());
                    // A first sighting only records position and time, so a vehicle can be
                    // discarded no earlier than a later sweep.
                    if (prev == null) {
                        vehicleLastPos.put(entity.getUUID(), new double[]{ex, ey, ez, now});
                        continue;
                    }
                    // Movement over 0.1 blocks on any axis resets the record to the current
                    // position and time.
                    boolean moved = Math.abs(ex - prev[0]) > 0.1
                                 || Math.abs(ey - prev[1]) > 0.1
                                 || Math.abs(ez - prev[2]) > 0.1;
                    if (moved) {
                        vehicleLastPos.put(entity.getUUID(), new double[]{ex, ey, ez, now});
                        continue;
                    }
                    // prev[3] holds the timestamp as a double; with the default 300 seconds, a
                    // vehicle recorded at time T needs now − T ≥ 300000 ms, or 150000 ms during
                    // lag.
                    if (now - (long) prev[3] < vMax) continue;

                    // Player proximity guard.
                    boolean playerNear = false;
                    // Only players in this same level are checked, so players in other dimensions
                    // never protect a vehicle.
                    for (ServerPlayer p : players) {
                        double dx = p.getX() - ex, dy = p.getY() - ey, dz = p.getZ() - ez;
                        if (dx * dx + dy * dy + dz * dz <= idleVehiclePlayerRadiusSq) {
                            playerNear = true;
                            break;
                        }
                    }
                    // When a player is near, the old record and timestamp stay, so the vehicle is
                    // discarded at the first later sweep that finds it unmoved with no player in
                    // range.
                    if (!playerNear) {
                        vehicleLastPos.remove(entity.getUUID());
                        entity.discard();
                    }
                }
            }
        }

        // Prune stale vehicle tracking entries.
        vehicleLastPos.keySet().removeIf(uuid -> {
            // An entry is kept only while some level still returns an entity for that UUID; all
            // other entries are dropped.
            for (ServerLevel l : server.getAllLevels()) {
                if (l.getEntity(uuid) != null) return false;
            }
            return true;
        });
    }
}
