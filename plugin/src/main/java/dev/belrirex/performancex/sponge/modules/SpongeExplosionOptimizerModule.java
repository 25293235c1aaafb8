/*
 * Counts the primed TNT in each world that is not disabled and removes the surplus over the
 * per-world limit, taking the first ones in the world's entity order. The limit is read from
 * config and halved while lag_aware is on and the monitor reports lag. onDisable cancels the
 * repeating task and puts back the no-op handle.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.util.ArrayList;
import java.util.List;

import org.spongepowered.api.Sponge;
import org.spongepowered.api.entity.Entity;
import org.spongepowered.api.entity.explosive.fused.PrimedTNT;
import org.spongepowered.api.world.server.ServerWorld;

/**
 * {@code sponge:explosion-optimizer} - Caps the number of {@link PrimedTNT}
 * entities per world to avoid lag spikes when large chain reactions occur.
 * Every tick, primed TNT above the limit is removed; while lagging the limit
 * is halved.
 */
public final class SpongeExplosionOptimizerModule extends SpongeAbstractModule {

    private final SpongePerformanceMonitorModule monitor;

    private int maxTntPerWorld;
    private boolean lagAware;
    private double lagTpsThreshold;
    private List<String> disabledWorlds;
    private TaskHandle sweepTask = TaskHandle.NOOP;

    public SpongeExplosionOptimizerModule(SpongeScheduler scheduler, SpongeConfig config,
                                          SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "explosion-optimizer"; }
    @Override public String displayName() { return "Explosion Optimizer (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        this.maxTntPerWorld = cfg.getInt("max_tnt_per_world", 40);
        this.lagAware = cfg.getBoolean("lag_aware", true);
        // This default threshold of 15.0 is lower than the 16.0 that the culling and limiting
        // modules use by default.
        this.lagTpsThreshold = cfg.getDouble("lag_tps_threshold", 15.0);
        this.disabledWorlds = cfg.getStringList("disabled_worlds");

        this.sweepTask = scheduler.repeatGlobal(1L, 1L, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
    }

    private void sweep() {
        boolean lagging = lagAware && monitor.isLagging(lagTpsThreshold);
        // Integer halving rounds down, so both 40 and 41 become 20. The lag state is read once per
        // sweep and applies to every world.
        int limit = lagging ? (maxTntPerWorld / 2) : maxTntPerWorld;

        for (ServerWorld world : Sponge.server().worldManager().worlds()) {
            if (disabledWorlds.contains(world.key().asString())) continue;
            List<Entity> tnt = new ArrayList<>();
            for (Entity entity : world.entities()) {
                if (entity instanceof PrimedTNT) tnt.add(entity);
            }
            if (tnt.size() <= limit) continue;
            // Remove the excess primed TNT to prevent huge chain reactions.
            int excess = tnt.size() - limit;
            // The first excess entries in world.entities() order are removed: 30 primed TNT with a
            // limit of 20 removes entries 0 to 9 and keeps the rest.
            for (int i = 0; i < excess; i++) {
                tnt.get(i).remove();
            }
        }
    }
}
