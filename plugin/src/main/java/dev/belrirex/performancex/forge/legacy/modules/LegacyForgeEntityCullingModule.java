/*
 * Runs a repeating sweep over every server level, discarding old falling blocks, old
 * near-motionless arrows, and boats or minecarts left empty and unmoved too long with no player
 * near. Vehicles are timed through a map from entity UUID to last-seen position and time, which
 * persists across sweeps. At the end of each sweep, UUIDs found in no level are pruned from the
 * map. On each sweep, the shared performance monitor decides whether lag mode halves every limit.
 * Disabling clears the map, so a later enable starts timing afresh.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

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
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Periodic entity cleanup sweep. Removes:
 * <ul>
 *   <li>{@link FallingBlockEntity} older than {@code falling_blocks.max_ticks}</li>
 *   <li>{@link AbstractArrow} that is practically motionless and older than
 *       {@code stuck_arrows.max_ticks}</li>
 *   <li>{@link Boat} / {@link AbstractMinecart} stationary, no passengers, no player
 *       within {@code idle_vehicles.player_radius} for {@code idle_vehicles.max_seconds}</li>
 * </ul>
 *
 * <p>When lag-aware mode detects lag, all timeouts are halved.
 */
public final class LegacyForgeEntityCullingModule extends LegacyForgeAbstractModule {

    private boolean cullFallingBlocks;
    private int     fallingBlockMaxTicks;
    private boolean cullStuckArrows;
    private int     stuckArrowMaxTicks;
    private boolean cullIdleVehicles;
    /**
     * Maximum idle time in milliseconds, so the 300 s default becomes 300000.
     */
    private long    idleVehicleMaxMs;
    /**
     * Stored squared so that distance checks need no square root, e.g. radius 64 becomes 4096.
     */
    private double  idleVehiclePlayerRadiusSq;
    private boolean lagAware;
    private double  lagTpsThreshold;
    private long    sweepIntervalTicks;
    private List<String> disabledWorlds;

    private final LegacyForgePerformanceMonitorModule monitor;
    /**
     * Per vehicle: x, y and z, then the millisecond time it was recorded at that spot, stored as a
     * double.
     */
    private final ConcurrentHashMap<UUID, double[]> vehicleLastPos = new ConcurrentHashMap<>();
    private TaskHandle sweepTask = TaskHandle.NOOP;

    public LegacyForgeEntityCullingModule(
            LegacyForgeScheduler s, LegacyForgeConfig c,
            LegacyForgePerformanceMonitorModule m) {
        super(s, c);
        this.monitor = m;
    }

    @Override public String id()          { return "entity-culling"; }
    @Override public String displayName() { return "Entity Culling (Forge Legacy)"; }

    @Override protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("entity-culling");
        cullFallingBlocks      = cfg.getBoolean("falling_blocks.enabled", true);
        fallingBlockMaxTicks   = cfg.getInt("falling_blocks.max_ticks", 400);
        cullStuckArrows        = cfg.getBoolean("stuck_arrows.enabled", true);
        stuckArrowMaxTicks     = cfg.getInt("stuck_arrows.max_ticks", 600);
        cullIdleVehicles       = cfg.getBoolean("idle_vehicles.enabled", true);
        int idleSecs           = cfg.getInt("idle_vehicles.max_seconds", 300);
        idleVehicleMaxMs       = idleSecs * 1000L;
        double playerRadius    = cfg.getDouble("idle_vehicles.player_radius", 64.0);
        idleVehiclePlayerRadiusSq = playerRadius * playerRadius;
        lagAware               = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold        = cfg.getDouble("lag_aware.tps_threshold", 15.0);
        sweepIntervalTicks     = cfg.getInt("sweep_interval_ticks", 200);
        disabledWorlds         = cfg.getStringList("disabled_worlds");

        // The first sweep runs one interval after enable, by default 200 ticks.
        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
        vehicleLastPos.clear();
    }

    private void sweep() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        boolean lagging = lagAware && monitor.isLagging(lagTpsThreshold);
        // Under lag all timeouts are halved.
        int  lagFactor = lagging ? 2 : 1;
        // Integer division, so under lag 400 ticks becomes 200 and 300000 ms becomes 150000.
        int  fbMax     = fallingBlockMaxTicks / lagFactor;
        int  arrowMax  = stuckArrowMaxTicks   / lagFactor;
        long vMax      = idleVehicleMaxMs     / lagFactor;

        // All vehicles in this sweep are timed against one shared instant.
        long now = System.currentTimeMillis();

        for (ServerLevel level : getAllLevels(server)) {
            String worldId = getDimensionId(level);
            if (disabledWorlds.contains(worldId)) continue;

            List<ServerPlayer> players = getLevelPlayers(level);
            List<Entity> snapshot = new ArrayList<>();
            // Copied first so that discarding entities does not change the sequence being walked.
            getLevelEntities(level).forEach(snapshot::add);
            for (Entity entity : snapshot) {
                // Players are never culled.
                if (entity instanceof ServerPlayer) continue;

                if (cullFallingBlocks && entity instanceof FallingBlockEntity) {
                    // Each rule ends with continue, so any entity is handled by at most one rule.
                    if (entityGetTickCount(entity) >= fbMax) discardEntity(entity);
                    continue;
                }

                if (cullStuckArrows && entity instanceof AbstractArrow arrow) {
                    // Near-zero motion plus age stands in for "stuck in a block".
                    if (entityGetDeltaMovementLengthSqr(arrow) < 0.0001
                            && entityGetTickCount(arrow) >= arrowMax) {
                        discardEntity(arrow);
                    }
                    continue;
                }

                if (cullIdleVehicles && (entity instanceof Boat
                        || entity instanceof AbstractMinecart)) {
                    if (!entityGetPassengers(entity).isEmpty()) {
                        // An occupied vehicle loses its timer, so its idle clock restarts once it
                        // is empty again.
                        vehicleLastPos.remove(entityGetUUID(entity));
                        continue;
                    }
                    // A vehicle riding another entity is skipped but keeps any timer it already
                    // has.
                    if (entityGetVehicle(entity) != null) continue;
                    double ex = getEntityX(entity), ey = getEntityY(entity), ez = getEntityZ(entity);
                    double[] prev = vehicleLastPos.get(entityGetUUID(entity));
                    // The first sighting only starts the clock, and nothing is discarded yet.
                    if (prev == null) {
                        vehicleLastPos.put(entityGetUUID(entity),
                                new double[]{ex, ey, ez, (double) now});
                        continue;
                    }
                    // A shift of more than 0.1 blocks on any axis since the recorded spot counts
                    // as movement.
                    boolean moved = Math.abs(ex - prev[0]) > 0.1
                            || Math.abs(ey - prev[1]) > 0.1
                            || Math.abs(ez - prev[2]) > 0.1;
                    if (moved) {
                        // Movement resets both the recorded spot and the clock.
                        vehicleLastPos.put(entityGetUUID(entity),
                                new double[]{ex, ey, ez, (double) now});
                        continue;
                    }
                    // Example: recorded at 1000000 ms with vMax at 300000, the vehicle becomes
                    // eligible from 1300000 ms.
                    if (now - (long) prev[3] < vMax) continue;

                    boolean playerNear = false;
                    for (ServerPlayer p : players) {
                        double dx = getEntityX(p) - ex;
                        double dy = getEntityY(p) - ey;
                        double dz = getEntityZ(p) - ez;
                        // Squared distance is compared with the squared radius, and a player
                        // exactly on the boundary counts as near.
                        if (dx*dx + dy*dy + dz*dz <= idleVehiclePlayerRadiusSq) {
                            playerNear = true;
                            break;
                        }
                    }
                    // With a player near, the vehicle keeps its old timestamp, so it is checked
                    // again on the next sweep.
                    if (!playerNear) {
                        vehicleLastPos.remove(entityGetUUID(entity));
                        discardEntity(entity);
                    }
                }
            }
        }

        // Sweep tracker for vehicles that disappeared entirely.
        vehicleLastPos.keySet().removeIf(uuid -> {
            // A UUID stays while any level, including a disabled one, still returns an entity for
            // it.
            for (ServerLevel level : getAllLevels(server)) {
                if (levelGetEntity(level, uuid) != null) return false;
            }
            return true;
        });
    }
}
