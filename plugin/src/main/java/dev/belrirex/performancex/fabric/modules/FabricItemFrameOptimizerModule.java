/*
 * Keeps the item frame count in each enabled dimension at or below max_per_world by discarding
 * frames that no player is near. One repeating task runs sweep; with lag_aware on, a second task
 * runs checkLag every 100 ticks and sets lagModeActive, which sweep reads to pick the smaller lag
 * radius. With the default max_per_world of 0, sweep does nothing.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Caps item frames per world by discarding frames that have no
 * nearby player.
 */
public final class FabricItemFrameOptimizerModule extends FabricAbstractModule {

    private final FabricPerformanceMonitorModule monitor;

    private int    sweepIntervalTicks;
    /**
     * Radii are stored squared so isNearPlayer can compare without a square root; the defaults 64
     * and 48 give 4096 and 2304.
     */
    private double playerRadiusSq;
    private double lagPlayerRadiusSq;
    private int    maxPerWorld;
    private boolean lagAware;
    private double lagTpsThreshold;
    private List<String> disabledDimensions;
    /**
     * Written by checkLag and read by sweep; stays false when lag_aware is off because checkLag is
     * then never scheduled.
     */
    private volatile boolean lagModeActive = false;

    private TaskHandle sweepTask  = TaskHandle.NOOP;
    private TaskHandle lagCheckTask = TaskHandle.NOOP;

    public FabricItemFrameOptimizerModule(FabricScheduler scheduler, FabricConfig config,
                                           FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "item-frame-optimizer"; }
    @Override public String displayName() { return "Item Frame Optimizer (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        // Clamped so the sweep never runs more often than every 20 ticks.
        sweepIntervalTicks  = Math.max(20, cfg.getInt("sweep_interval_ticks", 100));
        double radius       = cfg.getDouble("player_visibility_radius", 64.0);
        double lagRadius    = cfg.getDouble("lag_player_visibility_radius", 48.0);
        playerRadiusSq      = radius * radius;
        lagPlayerRadiusSq   = lagRadius * lagRadius;
        maxPerWorld         = cfg.getInt("max_per_world", 0);
        lagAware            = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold     = cfg.getDouble("lag_tps_threshold", 15.0);
        disabledDimensions  = cfg.getStringList("disabled_dimensions");

        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
        if (lagAware)
            lagCheckTask = scheduler.repeatGlobal(100L, 100L, this::checkLag);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();     sweepTask = TaskHandle.NOOP;
        lagCheckTask.cancel();  lagCheckTask = TaskHandle.NOOP;
        lagModeActive = false;
    }

    private void checkLag() {
        // While the monitor module is off its TPS is not read and the normal radius applies.
        if (!monitor.isEnabled()) { lagModeActive = false; return; }
        lagModeActive = monitor.tps1m() < lagTpsThreshold;
    }

    private void sweep() {
        Object server = FabricServerHolder.get();
        if (server == null) return;
        if (maxPerWorld <= 0) return; // unlimited by default

        double radiusSq = lagModeActive ? lagPlayerRadiusSq : playerRadiusSq;

        for (Object level : FabricMinecraft.getAllLevels(server)) {
            if (disabledDimensions.contains(FabricMinecraft.getDimensionId(level))) continue;

            List<Object> players = FabricMinecraft.getLevelPlayers(level);
            List<Object> frames  = new ArrayList<>();

            for (Object entity : FabricMinecraft.getAllEntities(level)) {
                if (FabricMinecraft.isRemoved(entity)) continue;
                if (FabricMinecraft.isItemFrame(entity)) frames.add(entity);
            }

            // Only dimensions over the cap are touched.
            if (frames.size() <= maxPerWorld) continue;

            // Example: 120 frames against a cap of 100 allows up to 20 discards. Frames are taken
            // in entity order and those near a player are passed over, so fewer than 20 may go;
            // the rest wait for a later sweep.
            int toRemove = frames.size() - maxPerWorld;
            for (Object frame : frames) {
                if (toRemove <= 0) break;
                if (isNearPlayer(frame, players, radiusSq)) continue;
                FabricMinecraft.discard(frame);
                toRemove--;
            }
        }
    }

    /**
     * Uses full 3D squared distance; with no players in the level every frame counts as far away.
     */
    private static boolean isNearPlayer(Object frame, List<Object> players, double radiusSq) {
        double fx = FabricMinecraft.getEntityX(frame);
        double fy = FabricMinecraft.getEntityY(frame);
        double fz = FabricMinecraft.getEntityZ(frame);
        for (Object player : players) {
            double dx = fx - FabricMinecraft.getEntityX(player);
            double dy = fy - FabricMinecraft.getEntityY(player);
            double dz = fz - FabricMinecraft.getEntityZ(player);
            if (dx * dx + dy * dy + dz * dz <= radiusSq) return true;
        }
        return false;
    }
}
