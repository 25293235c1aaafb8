/*
 * Discards mobs far from every player in a dimension whose mob count exceeds a cap, but only while
 * the monitor reports lag. sweep runs on the global scheduler every sweepIntervalTicks, returns
 * early unless lagging, and calls cullLevel for each dimension not listed in disabledDimensions.
 * cullLevel makes two passes over the level's entities: the first records player X/Z positions,
 * and the second counts eligible mobs and collects those beyond cullDistanceBlocks of every
 * recorded player. Only the excess over the cap is removed, taken from that candidate list in
 * iteration order.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Entity Culling module (Fabric backend).
 *
 * While the server is lagging, periodically removes mob entities that are too
 * far from any player when a dimension holds more mobs than the configured cap.
 * Players, named mobs and leashed mobs are never touched.
 *
 * <h3>Fabric-specific notes</h3>
 * Distances are computed with distance-squared math on the X/Z plane using
 * reflected {@code Entity.getX}/{@code getZ}.
 */
public final class FabricEntityCullingModule extends FabricAbstractModule {

    private int          cullDistanceBlocks;
    private int          maxEntitiesPerDimension;
    private int          sweepIntervalTicks;
    private double       lagTpsThreshold;
    private List<String> disabledDimensions;

    private final FabricPerformanceMonitorModule monitor;
    private dev.belrirex.performancex.core.scheduler.TaskHandle sweepTask = dev.belrirex.performancex.core.scheduler.TaskHandle.NOOP;

    // Entity.getX / Entity.getZ reflection (used for distance math)
    private static Method getX;
    /**
     * If either lookup fails, isFarFromAllPlayers returns false for every mob, so nothing becomes
     * a candidate and nothing is culled.
     */
    private static Method getZ;

    static {
        try {
            Class<?> ec = Class.forName("net.minecraft.world.entity.Entity");
            getX = ec.getMethod("getX");
            getZ = ec.getMethod("getZ");
        } catch (Throwable ignored) {}
    }

    public FabricEntityCullingModule(FabricScheduler scheduler, FabricConfig config,
                                      FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "entity-culling"; }
    @Override public String displayName() { return "Entity Culling (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        cullDistanceBlocks      = cfg.getInt("cull_distance_blocks", 64);
        maxEntitiesPerDimension = cfg.getInt("max_entities_per_dimension", 500);
        // Read from the check_interval_ticks key, with no lower bound applied.
        sweepIntervalTicks      = cfg.getInt("check_interval_ticks", 200);
        lagTpsThreshold         = cfg.getDouble("lag_tps_threshold", 16.0);
        disabledDimensions      = cfg.getStringList("disabled_dimensions");

        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = dev.belrirex.performancex.core.scheduler.TaskHandle.NOOP;
    }

    private void sweep() {
        // The lag gate comes first, so the server and its entities are not touched while TPS is
        // healthy.
        if (!monitor.isLagging(lagTpsThreshold)) return;
        Object server = FabricServerHolder.get();
        if (server == null) return;

        for (Object level : FabricMinecraft.getAllLevels(server)) {
            if (disabledDimensions.contains(FabricMinecraft.getDimensionId(level))) continue;
            cullLevel(level);
        }
    }

    private void cullLevel(Object level) {
        // Collect player positions for distance check
        List<double[]> playerPos = new ArrayList<>();
        for (Object entity : FabricMinecraft.getAllEntities(level)) {
            if (!FabricMinecraft.isPlayer(entity)) continue;
            try {
                // A player whose position cannot be read is left out, so mobs near only that
                // player may count as far.
                playerPos.add(new double[]{(double) getX.invoke(entity), (double) getZ.invoke(entity)});
            } catch (Throwable ignored) {}
        }

        // Count eligible mobs and gather those far from every player as removal candidates.
        List<Object> candidates = new ArrayList<>();
        int total = 0;
        for (Object entity : FabricMinecraft.getAllEntities(level)) {
            if (FabricMinecraft.isRemoved(entity))    continue;
            if (FabricMinecraft.isPlayer(entity))     continue;
            if (!FabricMinecraft.isMob(entity))       continue;
            if (FabricMinecraft.hasCustomName(entity)) continue;
            if (FabricMinecraft.isLeashed(entity))    continue;
            // total counts every eligible mob, near or far, so nearby mobs still push the
            // dimension over the cap.
            total++;
            if (isFarFromAllPlayers(entity, playerPos)) candidates.add(entity);
        }

        // Only remove if over the cap; trim to (total - maxEntitiesPerDimension) candidates
        if (total <= maxEntitiesPerDimension) return;

        // With a cap of 500, 520 eligible mobs give an excess of 20; if only 12 of them are far
        // from players, just those 12 are discarded.
        int excess  = total - maxEntitiesPerDimension;
        int removed = 0;
        for (Object e : candidates) {
            if (removed >= excess) break;
            FabricMinecraft.discard(e);
            removed++;
        }
        if (removed > 0) LOGGER.info("[entity-culling] Culled " + removed + " distant entities.");
    }

    private boolean isFarFromAllPlayers(Object entity, List<double[]> players) {
        if (getX == null || getZ == null) return false;
        // With no players recorded in the level, every eligible mob is a candidate.
        if (players.isEmpty()) return true;
        try {
            // If reading this mob's position throws, the catch below treats it as far, so it
            // becomes a candidate.
            double ex = (double) getX.invoke(entity);
            double ez = (double) getZ.invoke(entity);
            // Compares squared distances to avoid a square root: 64 blocks gives r2 = 4096, so a
            // mob at dx 40, dz 50 (4100) counts as far.
            double r2 = (double) cullDistanceBlocks * cullDistanceBlocks;
            for (double[] p : players) {
                double dx = ex - p[0], dz = ez - p[1];
                if (dx*dx + dz*dz <= r2) return false;
            }
            return true;
        } catch (Throwable ignored) { return true; }
    }
}
