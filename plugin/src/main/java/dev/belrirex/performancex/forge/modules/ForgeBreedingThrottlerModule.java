/*
 * Caps how many baby animals may be born in each dimension during a single tick, with a lower cap
 * while the server is lagging. A handler registered on the NeoForge event bus counts each birth
 * per dimension in a concurrent map and cancels the spawn once the count passes the limit. A
 * global task clears the map every tick, so counts never carry over between ticks. The lag check
 * is delegated to the performance monitor module passed in at construction.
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
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;

/**
 * Forge implementation of the Breeding Throttler module.
 * <p>
 * Uses {@link BabyEntitySpawnEvent} to intercept breeding outcomes and cancel
 * them if the per-world-per-tick limit is exceeded.
 */
public final class ForgeBreedingThrottlerModule extends ForgeAbstractModule {

    private int maxPerWorldPerTick;
    private boolean lagAware;
    private double lagTpsThreshold;
    private int lagMaxPerWorldPerTick;
    private List<String> disabledWorlds;

    private final ForgePerformanceMonitorModule monitor;
    /**
     * Keyed by dimension id; cleared every tick, so each counter holds births in the current tick
     * only.
     */
    private final ConcurrentHashMap<String, AtomicInteger> worldCounts = new ConcurrentHashMap<>();
    private TaskHandle resetTask = TaskHandle.NOOP;

    private BreedingHandler handler;

    public ForgeBreedingThrottlerModule(ForgeScheduler scheduler, ForgeConfig config,
                                         ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "breeding-throttler"; }
    @Override public String displayName() { return "Breeding Throttler (Forge)"; }

    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig("breeding-throttler");
        maxPerWorldPerTick = cfg.getInt("max_per_world_per_tick", 10);
        lagAware = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold = cfg.getDouble("lag_aware.tps_threshold", 16.0);
        lagMaxPerWorldPerTick = cfg.getInt("lag_aware.max_per_world_per_tick", 3);
        disabledWorlds = cfg.getStringList("disabled_worlds");

        handler = new BreedingHandler();
        NeoForge.EVENT_BUS.register(handler);

        // Reset counts every server tick
        resetTask = scheduler.repeatGlobal(1L, 1L, worldCounts::clear);
    }

    @Override
    protected void onDisable() {
        resetTask.cancel();
        resetTask = TaskHandle.NOOP;
        // Clearing here means a later re-enable starts every dimension from zero.
        worldCounts.clear();

        if (handler != null) {
            NeoForge.EVENT_BUS.unregister(handler);
            handler = null;
        }
    }

    private final class BreedingHandler {

        @SubscribeEvent
        public void onBabySpawn(BabyEntitySpawnEvent event) {
            // Events that arrive while the module is disabled are let through uncounted.
            if (!isEnabled()) return;

            Mob parent = event.getParentA();
            if (!(parent.level() instanceof ServerLevel level)) return;

            // The dimension id in namespace:path form, matched exactly against the disabled_worlds
            // entries.
            String worldId = level.dimension().location().toString();
            if (disabledWorlds.contains(worldId)) return;

            // The lag cap applies only when lag-aware mode is on and the monitor reports lag
            // against the configured TPS threshold.
            int limit = (lagAware && monitor.isLagging(lagTpsThreshold))
                    ? lagMaxPerWorldPerTick
                    : maxPerWorldPerTick;

            AtomicInteger counter = worldCounts.computeIfAbsent(worldId, k -> new AtomicInteger());
            // The counter goes up before the check, and cancelled births still count. With a limit
            // of 10, births one to ten pass and the eleventh is cancelled; a limit of 0 cancels
            // every birth.
            if (counter.incrementAndGet() > limit) {
                event.setCanceled(true);
            }
        }
    }
}
