/*
 * Drops a share of newly spawning monsters and animals while server TPS is low. A repeating task
 * reads the one-minute TPS from the monitor and maps it to a skip fraction. The spawn listener,
 * registered at enable, rolls each eligible entity against that fraction and filters out those
 * that lose. onDisable cancels the task, unregisters the listener and zeroes the fraction.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.spongepowered.api.data.Keys;
import org.spongepowered.api.entity.living.Living;
import org.spongepowered.api.entity.living.Monster;
import org.spongepowered.api.entity.living.animal.Animal;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.Order;
import org.spongepowered.api.event.entity.SpawnEntityEvent;

/** Randomly cancels unnamed living entity spawns under TPS pressure. */
public final class SpongeSpawnTickOptimizerModule extends SpongeAbstractModule {

    private final SpongePerformanceMonitorModule monitor;

    /**
     * Written by the scheduled update and read by the spawn listener; volatile makes each new
     * value visible to the thread that reads it.
     */
    private volatile double skipFraction = 0.0;

    private boolean throttleMonsters;
    private boolean throttleAnimals;
    private List<String> disabledWorlds;
    private int checkIntervalTicks;

    private TaskHandle checkTask = TaskHandle.NOOP;

    public SpongeSpawnTickOptimizerModule(SpongeScheduler scheduler, SpongeConfig config,
                                          SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "spawn-tick-optimizer"; }
    @Override public String displayName() { return "Spawn Tick Optimizer (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        checkIntervalTicks = cfg.getInt("check_interval_ticks", 100);
        throttleMonsters   = cfg.getBoolean("throttle_monsters", true);
        throttleAnimals    = cfg.getBoolean("throttle_animals",  true);
        disabledWorlds     = cfg.getStringList("disabled_worlds");

        registerListeners(this);
        // The first update comes one interval after enable; until then skipFraction stays 0.0 and
        // no spawn is dropped.
        checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::updateFraction);
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        checkTask = TaskHandle.NOOP;
        unregisterListeners(this);
        // Reset so a later enable starts with no throttling instead of the last computed fraction.
        skipFraction = 0.0;
    }

    /**
     * TPS of 18 and above gives 0.0, 15 up to 18 gives 0.25, 10 up to 15 gives 0.5, and below 10
     * gives 0.8. For example, a TPS of 16.2 sets 0.25, so about one in four eligible spawns is
     * dropped.
     */
    private void updateFraction() {
        double tps = monitor.tps1m();
        if      (tps >= 18.0) skipFraction = 0.0;
        else if (tps >= 15.0) skipFraction = 0.25;
        else if (tps >= 10.0) skipFraction = 0.5;
        else                  skipFraction = 0.8;
    }

    /**
     * Order.LAST runs this after the other listeners, so the filter sees the entity list they
     * leave. The isEnabled check skips all work if the listener fires while the module is
     * disabled.
     */
    @Listener(order = Order.LAST)
    public void onSpawn(SpawnEntityEvent event) {
        if (!isEnabled()) return;
        // Read once into a local so every entity in this event is judged against the same fraction
        // even if the task updates it meanwhile; at 0.0 the event is left untouched.
        double fraction = skipFraction;
        if (fraction <= 0.0) return;

        // entities() is read-only; filterEntities keeps the entities the predicate accepts.
        event.filterEntities(entity -> {
            // Only unnamed monsters and animals whose throttle flag is set, outside disabled worlds,
            // can be dropped; all other entities always spawn.
            if (!(entity instanceof Living mob)) return true;
            boolean eligible = (throttleMonsters && mob instanceof Monster)
                    || (throttleAnimals && mob instanceof Animal);
            if (!eligible) return true;
            if (disabledWorlds.contains(mob.serverLocation().worldKey().asString())) return true;
            if (mob.get(Keys.CUSTOM_NAME).isPresent()) return true;
            if (mob.get(Keys.IS_CUSTOM_NAME_VISIBLE).orElse(false)) return true;

            // Each eligible entity is rolled independently. Returning false removes it from the
            // event, so it does not spawn.
            return ThreadLocalRandom.current().nextDouble() >= fraction;
        });
    }
}
