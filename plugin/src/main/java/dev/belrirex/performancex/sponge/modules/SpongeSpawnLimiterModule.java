/*
 * Removes mobs beyond per-world caps on a timer. onEnable reads the caps, interval, lag settings
 * and excluded worlds from the module config and starts a repeating global task that calls sweep;
 * onDisable cancels it. Each sweep visits every world not in the disabled list, sorts its eligible
 * entities into monster, animal and ambient lists, and trims each list down to its cap.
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
import org.spongepowered.api.entity.living.Ambient;
import org.spongepowered.api.entity.living.Monster;
import org.spongepowered.api.entity.living.animal.Animal;
import org.spongepowered.api.entity.living.player.Player;
import org.spongepowered.api.entity.living.trader.Villager;
import org.spongepowered.api.world.server.ServerWorld;

/** Periodically culls excess mobs per world. */
public final class SpongeSpawnLimiterModule extends SpongeAbstractModule {

    /**
     * Supplies the lag check that gates each sweep when lag_aware is on.
     */
    private final SpongePerformanceMonitorModule monitor;

    private int maxMonstersPerWorld;
    private int maxAnimalsPerWorld;
    private int maxAmbientPerWorld;
    private int sweepIntervalTicks;
    private boolean lagAware;
    private double lagTpsThreshold;
    private List<String> disabledWorlds;

    /**
     * Starts as the no-op handle so cancel() can be called on it before any task exists, and is
     * reset to it after cancelling so no stale handle is kept.
     */
    private TaskHandle sweepTask = TaskHandle.NOOP;

    public SpongeSpawnLimiterModule(SpongeScheduler scheduler, SpongeConfig config,
                                    SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "spawn-limiter"; }
    @Override public String displayName() { return "Spawn Limiter (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        maxMonstersPerWorld = cfg.getInt("max_monsters_per_world", 300);
        maxAnimalsPerWorld  = cfg.getInt("max_animals_per_world",  200);
        maxAmbientPerWorld  = cfg.getInt("max_ambient_per_world",  150);
        sweepIntervalTicks  = cfg.getInt("check_interval_ticks",   100);
        lagAware            = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold     = cfg.getDouble("lag_tps_threshold",   15.0);
        disabledWorlds      = cfg.getStringList("disabled_worlds");

        // The first run and the repeat period both use the configured interval, so with the
        // default 100 the first sweep comes 100 ticks after enabling.
        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
    }

    private void sweep() {
        // With lag_aware on, nothing is trimmed unless the monitor reports lag for
        // lagTpsThreshold; with it off, every sweep trims.
        if (lagAware && !monitor.isLagging(lagTpsThreshold)) return;

        for (ServerWorld world : Sponge.server().worldManager().worlds()) {
            if (disabledWorlds.contains(world.key().asString())) continue;
            sweepWorld(world);
        }
    }

    private void sweepWorld(ServerWorld world) {
        List<Entity> monsters = new ArrayList<>();
        List<Entity> animals  = new ArrayList<>();
        List<Entity> ambient  = new ArrayList<>();

        // Players, villagers, named entities and entities riding something are skipped, so they
        // neither count toward a cap nor get removed.
        for (Entity entity : world.entities()) {
            if (entity instanceof Player) continue;
            if (entity instanceof Villager) continue;
            if (entity.customName().isPresent()) continue;
            if (entity.vehicle().isPresent()) continue;

            // The else-if chain puts an entity in at most one list, checking Monster first;
            // anything matching none of the three is ignored.
            if (entity instanceof Monster)           monsters.add(entity);
            else if (entity instanceof Animal)       animals.add(entity);
            else if (entity instanceof Ambient)      ambient.add(entity);
        }

        trim(monsters, maxMonstersPerWorld, "monsters");
        trim(animals,  maxAnimalsPerWorld,  "animals");
        trim(ambient,  maxAmbientPerWorld,  "ambient mobs");
    }

    private void trim(List<Entity> list, int max, String label) {
        // Lists at or under the cap are left alone and nothing is logged. Otherwise the first size
        // minus max entities, in the order world.entities() gave them, are removed: 350 monsters
        // with a cap of 300 gives an excess of 50, so the first 50 collected go and 300 remain.
        if (list.size() <= max) return;
        int excess = list.size() - max;
        for (int i = 0; i < excess; i++) list.get(i).remove();
        LOGGER.info("[spawn-limiter] Trimmed " + excess + " excess " + label + ".");
    }
}
