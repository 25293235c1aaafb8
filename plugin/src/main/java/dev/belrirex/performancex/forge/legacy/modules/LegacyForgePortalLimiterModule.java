/*
 * Limits how many portals may spawn in each dimension between periodic resets by cancelling
 * BlockEvent.PortalSpawnEvent past a cap. onEnable reads the settings, registers for events and
 * starts a task that empties the per-dimension counters every sweep_interval_ticks. The cap is
 * therefore a count per interval, not a count of portals that exist. While lag awareness is on and
 * the monitor reports TPS under the threshold, the cap is halved.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class LegacyForgePortalLimiterModule extends LegacyForgeAbstractModule {

    private int maxPortalsPerWorld;
    private boolean lagAware;
    private double lagTpsThreshold;
    private long sweepIntervalTicks;
    private List<String> disabledWorlds;

    private final LegacyForgePerformanceMonitorModule monitor;
    /**
     * Maps dimension id to portal spawn attempts since the last clear, including attempts that
     * were cancelled.
     */
    private final ConcurrentHashMap<String, AtomicInteger> portalCounts = new ConcurrentHashMap<>();
    private TaskHandle resetTask = TaskHandle.NOOP;

    public LegacyForgePortalLimiterModule(LegacyForgeScheduler scheduler,
                                          LegacyForgeConfig config,
                                          LegacyForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override
    public String id() { return "portal-limiter"; }

    @Override
    public String displayName() { return "Portal Limiter (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("portal-limiter");
        maxPortalsPerWorld  = cfg.getInt("max_portals_per_world", 20);
        lagAware           = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold    = cfg.getDouble("lag_aware.tps_threshold", 15.0);
        sweepIntervalTicks = cfg.getInt("sweep_interval_ticks", 200);
        disabledWorlds     = cfg.getStringList("disabled_worlds");
        MinecraftForge.EVENT_BUS.register(this);
        // The first clear runs after one interval and then every interval after that, 200 ticks by
        // default.
        resetTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, portalCounts::clear);
    }

    @Override
    protected void onDisable() {
        resetTask.cancel();
        resetTask = TaskHandle.NOOP;
        portalCounts.clear();
        MinecraftForge.EVENT_BUS.unregister(this);
    }

    @SubscribeEvent
    public void onPortalSpawn(BlockEvent.PortalSpawnEvent event) {
        if (!isEnabled()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        String worldId = getDimensionId(level);
        if (disabledWorlds.contains(worldId)) return;

        int cap = maxPortalsPerWorld;
        if (lagAware && monitor.isLagging(lagTpsThreshold)) {
            // Integer halving with a floor of 1: the default 20 becomes 10, and a cap of 1 stays 1
            // instead of becoming 0.
            cap = Math.max(1, cap / 2);
        }

        int count = portalCounts.computeIfAbsent(worldId, k -> new AtomicInteger()).incrementAndGet();
        // With a cap of 10, the eleventh attempt in the interval and all later ones are cancelled.
        if (count > cap) {
            event.setCanceled(true);
        }
    }
}
