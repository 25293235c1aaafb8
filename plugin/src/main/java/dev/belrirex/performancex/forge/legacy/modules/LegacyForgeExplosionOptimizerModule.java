/*
 * Limits block damage from explosions per tick through the Forge Detonate event. A counter shared
 * with a per-tick reset task numbers each explosion in the current tick. Once that count passes
 * the cap, the explosion's affected-block list is emptied. Below the cap, the list is still
 * emptied while the monitor reports lag, if block-damage prevention during lag is on. Only block
 * damage is removed; the explosion itself still happens.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Explosion throttle for the legacy Forge platform.
 *
 * <p>Uses {@link ExplosionEvent.Detonate} to clear the affected-block list when
 * the per-tick explosion cap is exceeded or when the server is lagging.
 */
public final class LegacyForgeExplosionOptimizerModule extends LegacyForgeAbstractModule {

    private int maxExplosionsPerTick;
    private boolean preventBlockDamageDuringLag;
    private double lagTpsThreshold;
    private boolean lagAware;
    private List<String> disabledWorlds;

    private final LegacyForgePerformanceMonitorModule monitor;
    /**
     * Written by the event handler and zeroed by the reset task, so atomic increments keep the
     * count consistent.
     */
    private final AtomicInteger tickExplosions = new AtomicInteger();
    private TaskHandle resetTask = TaskHandle.NOOP;

    public LegacyForgeExplosionOptimizerModule(LegacyForgeScheduler scheduler, LegacyForgeConfig config,
            LegacyForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "explosion-optimizer"; }
    @Override public String displayName() { return "Explosion Optimizer (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("explosion-optimizer");
        maxExplosionsPerTick = cfg.getInt("max_explosions_per_tick", 10);
        preventBlockDamageDuringLag = cfg.getBoolean("prevent_block_damage_during_lag", true);
        lagTpsThreshold = cfg.getDouble("lag_tps_threshold", 15.0);
        lagAware    = cfg.getBoolean("lag_aware", true);
        disabledWorlds = cfg.getStringList("disabled_worlds");
        MinecraftForge.EVENT_BUS.register(this);
        // Zeroed every tick, which makes maxExplosionsPerTick a budget for a single tick.
        resetTask = scheduler.repeatGlobal(1L, 1L, () -> tickExplosions.set(0));
    }

    @Override
    protected void onDisable() {
        resetTask.cancel();
        resetTask = TaskHandle.NOOP;
        // Clearing the counter here means a later enable starts from zero.
        tickExplosions.set(0);
        MinecraftForge.EVENT_BUS.unregister(this);
    }

    @SubscribeEvent
    public void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!isEnabled()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (disabledWorlds.contains(getDimensionId(level))) return;

        // Every explosion increments the counter, including those already over the cap. With a cap
        // of 10, the 11th and all later explosions in that tick lose their block damage.
        int count = tickExplosions.incrementAndGet();
        boolean overCap = count > maxExplosionsPerTick;

        if (overCap) {
            // Hard cap: clear block damage for this explosion entirely.
            event.getAffectedBlocks().clear();
            return;
        }

        // Lag is only checked for explosions under the cap, because those over the cap have
        // already been stripped.
        boolean lagging = lagAware && monitor.isLagging(lagTpsThreshold);

        if (lagging && preventBlockDamageDuringLag) {
            // During TPS dip: remove block damage.
            event.getAffectedBlocks().clear();
        }
    }
}
