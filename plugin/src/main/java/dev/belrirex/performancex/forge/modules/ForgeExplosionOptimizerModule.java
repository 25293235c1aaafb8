/*
 * Counts explosion detonations in server levels not in disabled_worlds and, once the count passes
 * max_explosions_per_tick, empties the affected-block list of each further detonation. Below the
 * cap the list is also emptied when lag awareness and block-damage prevention are both on and the
 * shared monitor reports lagging. The count is a shared AtomicInteger that the event-bus handler
 * increments and a global task running every tick sets back to zero, which is what makes the cap
 * per tick; both are set up in onEnable and torn down in onDisable.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Throttles explosions per tick and strips block damage during lag.
 *
 * <p>Block damage suppression is done by clearing the
 * {@link ExplosionEvent.Detonate#getAffectedBlocks()} list.
 */
public final class ForgeExplosionOptimizerModule extends ForgeAbstractModule {

    /**
     * Compared with the count after incrementing, so with the default 10 the 11th detonation in a
     * tick is the first stripped.
     */
    private int     maxExplosionsPerTick;
    private boolean preventBlockDamageDuringLag;
    private double  lagTpsThreshold;
    private boolean lagAware;
    private List<String> disabledWorlds;

    private final ForgePerformanceMonitorModule monitor;
    /**
     * Atomic because it is written both by the event handler and by the scheduled reset task.
     */
    private final AtomicInteger tickExplosions = new AtomicInteger();
    private TaskHandle resetTask = TaskHandle.NOOP;
    private ExplosionHandler handler;

    public ForgeExplosionOptimizerModule(ForgeScheduler scheduler, ForgeConfig config,
                                         ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "explosion-optimizer"; }
    @Override public String displayName() { return "Explosion Optimizer (Forge)"; }

    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig("explosion-optimizer");
        maxExplosionsPerTick      = cfg.getInt("max_explosions_per_tick", 10);
        preventBlockDamageDuringLag = cfg.getBoolean("prevent_block_damage_during_lag", true);
        lagTpsThreshold           = cfg.getDouble("lag_tps_threshold", 15.0);
        lagAware                  = cfg.getBoolean("lag_aware", true);
        disabledWorlds            = cfg.getStringList("disabled_worlds");

        handler = new ExplosionHandler();
        NeoForge.EVENT_BUS.register(handler);

        // Reset the per-tick explosion counter every tick.
        resetTask = scheduler.repeatGlobal(1L, 1L, () -> tickExplosions.set(0));
    }

    @Override
    protected void onDisable() {
        resetTask.cancel();
        resetTask = TaskHandle.NOOP;
        // Zeroed so a later re-enable starts from a fresh count.
        tickExplosions.set(0);
        if (handler != null) {
            NeoForge.EVENT_BUS.unregister(handler);
            handler = null;
        }
    }

    // ---- Event handler ----

    private final class ExplosionHandler {

        /**
         * {@code getAffectedBlocks()} is the list of blocks the explosion will
         * destroy — clearing it suppresses block damage.
         */
        @SubscribeEvent(priority = EventPriority.HIGH)
        public void onExplosionDetonate(ExplosionEvent.Detonate event) {
            // Events seen while the module reports disabled are ignored and not counted.
            if (!isEnabled()) return;
            // Only server levels are handled; other levels neither count nor lose blocks.
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            if (disabledWorlds.contains(level.dimension().location().toString())) return;

            // Only explosions that passed the filters above are counted, so those in disabled
            // worlds do not use up the tick budget.
            int count = tickExplosions.incrementAndGet();

            // Hard cap: clear affected blocks for any explosion above the per-tick limit.
            if (count > maxExplosionsPerTick) {
                // Only the block list is emptied; the event's other data is left as is.
                event.getAffectedBlocks().clear();
                return;
            }

            // Lag-aware block-damage suppression.
            if (lagAware
                    && monitor.isLagging(lagTpsThreshold)
                    && preventBlockDamageDuringLag) {
                // All three conditions must hold; with lag_aware off, explosions within the cap
                // always keep their block damage.
                event.getAffectedBlocks().clear();
            }
        }
    }
}
