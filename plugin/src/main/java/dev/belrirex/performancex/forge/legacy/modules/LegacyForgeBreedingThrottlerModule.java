/*
 * Limits breeding per dimension per tick by counting baby-spawn events in a map keyed by dimension
 * ID and cancelling each event past the limit. A repeating one-tick task empties the map, so each
 * tick starts counting from zero. While the shared performance monitor reports lag below the
 * configured TPS threshold, the lower lag limit applies instead. onEnable reads the config before
 * it registers on the Forge event bus, so the handler always sees loaded settings.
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
import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Caps how many animals can breed per world per tick. Listens to
 * {@link BabyEntitySpawnEvent} and cancels it when the per-world counter
 * exceeds the limit.
 *
 * <p>A 1-tick repeating task resets the counter. Disabled worlds are matched
 * by dimension ID string.
 */
public final class LegacyForgeBreedingThrottlerModule extends LegacyForgeAbstractModule {

    private int maxPerWorldPerTick;
    private boolean lagAware;
    private double lagTpsThreshold;
    private int lagMaxPerWorldPerTick;
    private List<String> disabledWorlds;

    private final LegacyForgePerformanceMonitorModule monitor;
    /**
     * Spawn counts for the current tick by dimension; entries are created lazily and wiped every
     * tick.
     */
    private final ConcurrentHashMap<String, AtomicInteger> worldCounts = new ConcurrentHashMap<>();
    /**
     * Starts as NOOP so onDisable can cancel it without a null check.
     */
    private TaskHandle resetTask = TaskHandle.NOOP;

    public LegacyForgeBreedingThrottlerModule(
            LegacyForgeScheduler s, LegacyForgeConfig c,
            LegacyForgePerformanceMonitorModule m) {
        super(s, c);
        this.monitor = m;
    }

    @Override public String id()          { return "breeding-throttler"; }
    @Override public String displayName() { return "Breeding Throttler (Forge Legacy)"; }

    @Override protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("breeding-throttler");
        maxPerWorldPerTick     = cfg.getInt("max_per_world_per_tick", 10);
        lagAware               = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold        = cfg.getDouble("lag_aware.tps_threshold", 16.0);
        lagMaxPerWorldPerTick  = cfg.getInt("lag_aware.max_per_world_per_tick", 3);
        disabledWorlds         = cfg.getStringList("disabled_worlds");

        MinecraftForge.EVENT_BUS.register(this);
        // Delay and period of one tick each, so the counts cover a single tick.
        resetTask = scheduler.repeatGlobal(1L, 1L, worldCounts::clear);
    }

    @Override protected void onDisable() {
        resetTask.cancel();
        resetTask = TaskHandle.NOOP;
        worldCounts.clear();
        MinecraftForge.EVENT_BUS.unregister(this);
    }

    @SubscribeEvent
    public void onBabySpawn(BabyEntitySpawnEvent event) {
        if (!isEnabled()) return;
        Mob parent = event.getParentA();
        // Only server-side levels are counted.
        if (!(parent.level() instanceof ServerLevel)) return;
        var level = (ServerLevel) parent.level();
        String worldId = getDimensionId(level);
        // Disabled dimensions are neither counted nor throttled.
        if (disabledWorlds.contains(worldId)) return;

        // With the defaults, a lagging server allows 3 births per dimension per tick instead of
        // 10.
        int limit = (lagAware && monitor.isLagging(lagTpsThreshold))
                ? lagMaxPerWorldPerTick : maxPerWorldPerTick;
        // computeIfAbsent on the concurrent map yields one shared counter per dimension, even
        // under concurrent events.
        AtomicInteger counter = worldCounts.computeIfAbsent(worldId, k -> new AtomicInteger());
        // The counter also grows on cancelled spawns, so with a limit of 10 the eleventh and every
        // later birth in that tick is cancelled.
        if (counter.incrementAndGet() > limit) {
            event.setCanceled(true);
        }
    }
}
