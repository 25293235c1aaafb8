/*
 * A task running once a second counts down a clear cycle, broadcasts a warning when the configured
 * number of seconds remains, and calls performClear at zero. performClear can return without
 * removing anything when lag-aware mode sees healthy TPS. The countdown resets either way, so the
 * next attempt is a full interval later. Removal runs world by world, skipping excluded worlds and
 * sparing players, mounted or carrying entities, and optionally named ones.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.spongepowered.api.Sponge;
import org.spongepowered.api.entity.Entity;
import org.spongepowered.api.entity.living.Ambient;
import org.spongepowered.api.entity.living.Monster;
import org.spongepowered.api.entity.living.animal.Animal;
import org.spongepowered.api.entity.living.player.Player;
import org.spongepowered.api.world.server.ServerWorld;

/**
 * Sponge implementation of the mob-clear module.
 * Periodically removes non-player entities (hostile, passive, ambient) to free
 * entity budget. Entities riding or carrying others are spared, and named
 * entities when {@code spare_named} is set.
 *
 * <p>When {@code lag_aware} is set, clearing only happens while TPS is below
 * {@code lag_tps_threshold}.
 */
public final class SpongeMobClearModule extends SpongeAbstractModule {

    private final SpongePerformanceMonitorModule monitor;

    private int     intervalSeconds;
    private int     warnSeconds;
    private boolean clearMonsters;
    private boolean clearAnimals;
    private boolean clearAmbient;
    private boolean spareNamed;
    private boolean lagAware;
    private double  lagTpsThreshold;
    private List<String> disabledWorlds;

    /**
     * Counted in game ticks and reduced by 20 on each run.
     */
    private int ticksUntilClear;
    private TaskHandle clearTask = TaskHandle.NOOP;

    public SpongeMobClearModule(SpongeScheduler scheduler, SpongeConfig config,
                                 SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "mob-clear"; }
    @Override public String displayName() { return "Mob Clear (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        intervalSeconds  = cfg.getInt    ("interval_seconds",    600);
        warnSeconds      = cfg.getInt    ("warn_seconds",         60);
        clearMonsters    = cfg.getBoolean("clear_monsters",      true);
        clearAnimals     = cfg.getBoolean("clear_animals",       false);
        clearAmbient     = cfg.getBoolean("clear_ambient",       true);
        spareNamed       = cfg.getBoolean("spare_named",         true);
        lagAware         = cfg.getBoolean("lag_aware",           true);
        lagTpsThreshold  = cfg.getDouble ("lag_tps_threshold",   15.0);
        disabledWorlds   = cfg.getStringList("disabled_worlds");

        // The default of 600 seconds gives 12000 ticks.
        ticksUntilClear = intervalSeconds * 20;
        // Runs every 20 ticks, with the first run after 20 ticks.
        clearTask = scheduler.repeatGlobal(20L, 20L, this::tick);
    }

    @Override
    protected void onDisable() {
        clearTask.cancel();
        clearTask = TaskHandle.NOOP;
    }

    private void tick() {
        // Runs once every 20 ticks
        ticksUntilClear -= 20;
        // Integer division gives whole seconds. Example: with 600 and 60, after 540 runs the value
        // is 12000 - 10800 = 1200, so secondsLeft is 60 and the warning fires. The largest value
        // reached is intervalSeconds - 1, so a warnSeconds that is at least the interval never
        // matches.
        int secondsLeft = ticksUntilClear / 20;

        // With lag_aware set, the warning is sent only while lagging, as the clear itself is.
        if (secondsLeft == warnSeconds && (!lagAware || monitor.isLagging(lagTpsThreshold))) {
            broadcastMessage("[PerformanceX] Mobs will be cleared in " + secondsLeft + " seconds.");
        }

        if (ticksUntilClear <= 0) {
            performClear();
            // The reset is unconditional, so a skipped clear still starts a fresh full interval.
            ticksUntilClear = intervalSeconds * 20;
        }
    }

    private void performClear() {
        // Lag is checked at the moment of clearing, not at warning time.
        if (lagAware && !monitor.isLagging(lagTpsThreshold)) return;

        int total = 0;
        for (ServerWorld world : Sponge.server().worldManager().worlds()) {
            if (disabledWorlds.contains(world.key().asString())) continue;
            List<Entity> toRemove = new ArrayList<>();
            for (Entity entity : world.entities()) {
                if (entity instanceof Player) continue;
                // Entities riding something or carrying passengers are always spared, whatever
                // their category.
                if (entity.vehicle().isPresent() || !entity.passengers().isEmpty()) continue;
                if (spareNamed && entity.customName().isPresent()) continue;

                // An entity matching several categories is still added once.
                boolean shouldClear =
                        (clearMonsters && entity instanceof Monster)   ||
                        (clearAnimals  && entity instanceof Animal) ||
                        (clearAmbient  && entity instanceof Ambient);

                if (shouldClear) toRemove.add(entity);
            }
            // Removal runs after each world's scan, so the collection being iterated is not
            // changed.
            toRemove.forEach(Entity::remove);
            total += toRemove.size();
        }
        // Logs only when at least one entity was removed.
        if (total > 0) LOGGER.info("[mob-clear] Cleared " + total + " mobs.");
    }

    private static void broadcastMessage(String msg) {
        try {
            // Send failures are ignored so they cannot escape the scheduled task.
            Sponge.server().broadcastAudience().sendMessage(
                    Component.text(msg));
        } catch (Throwable ignored) {}
    }
}
