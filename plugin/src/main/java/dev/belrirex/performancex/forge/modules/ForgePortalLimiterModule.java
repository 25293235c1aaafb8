/*
 * Caps how many portals may spawn in each dimension within a sweep window, and cancels the
 * PortalSpawnEvent once that dimension's counter passes the cap. onEnable reads the config,
 * registers a PortalHandler on the NeoForge bus and schedules a repeating task that empties
 * portalCounts every sweepIntervalTicks. onDisable undoes all three. The handler and the sweep
 * share portalCounts, so the cap applies to each window rather than to a dimension's whole
 * lifetime.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class ForgePortalLimiterModule extends ForgeAbstractModule {

    private int maxPortalsPerWorld;
    private boolean lagAware;
    private double lagTpsThreshold;
    private List<String> disabledWorlds;

    private final ForgePerformanceMonitorModule monitor;
    /**
     * Keyed by the dimension id from level.dimension().location(). The AtomicInteger is bumped on
     * every spawn attempt, including attempts that end up cancelled.
     */
    private final ConcurrentHashMap<String, AtomicInteger> portalCounts = new ConcurrentHashMap<>();
    private TaskHandle sweepTask = TaskHandle.NOOP;
    private int sweepIntervalTicks;

    private PortalHandler handler;

    public ForgePortalLimiterModule(ForgeScheduler scheduler, ForgeConfig config, ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "portal-limiter"; }
    @Override public String displayName() { return "Portal Limiter (Forge)"; }

    @Override
    protected void onEnable() {
        var cfg = config.moduleConfig(id());
        maxPortalsPerWorld = cfg.getInt("max_portals_per_world", 20);
        lagAware = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold = cfg.getDouble("lag_aware.tps_threshold", 15.0);
        sweepIntervalTicks = cfg.getInt("sweep_interval_ticks", 200);
        disabledWorlds = cfg.getStringList("disabled_worlds");

        handler = new PortalHandler();
        NeoForge.EVENT_BUS.register(handler);

        // The first run and the period are both sweepIntervalTicks. With the default of 200,
        // counts reset every 200 ticks, and each dimension may then spawn up to the cap again.
        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, portalCounts::clear);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
        portalCounts.clear();
        if (handler != null) {
            NeoForge.EVENT_BUS.unregister(handler);
            handler = null;
        }
    }

    private final class PortalHandler {
        @SubscribeEvent
        public void onPortalSpawn(BlockEvent.PortalSpawnEvent event) {
            if (!isEnabled()) return;
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            String worldId = level.dimension().location().toString();
            if (disabledWorlds.contains(worldId)) return;

            // While the server lags, only half the usual number of portals is allowed.
            boolean lagging = lagAware && monitor.isLagging(lagTpsThreshold);
            // Integer division rounds down: a cap of 20 becomes 10 while lagging, and a cap of 21
            // also becomes 10.
            int effectiveCap = lagging ? maxPortalsPerWorld / 2 : maxPortalsPerWorld;
            int count = portalCounts.computeIfAbsent(worldId, k -> new AtomicInteger()).incrementAndGet();
            // count is the value after the increment, so with a cap of 20 the 21st attempt in a
            // window is the first one cancelled.
            if (count > effectiveCap) {
                event.setCanceled(true);
            }
        }
    }
}
