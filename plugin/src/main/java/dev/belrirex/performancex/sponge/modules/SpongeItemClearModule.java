/*
 * Counts down from interval_seconds with a task that runs every 20 ticks. It broadcasts a warning
 * when the whole seconds left equal warn_seconds, and removes every Item entity in enabled worlds
 * when the count reaches zero, then starts over. With lag awareness on, both the warning and the
 * clear happen only while the monitor reports lag, but the countdown restarts either way.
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
import org.spongepowered.api.entity.Item;
import org.spongepowered.api.world.server.ServerWorld;

/**
 * Announces/clears all Item entities every interval_seconds.
 */
public final class SpongeItemClearModule extends SpongeAbstractModule {

    private final SpongePerformanceMonitorModule monitor;
    private TaskHandle clearTask = TaskHandle.NOOP;

    /**
     * ticksUntilClear is the countdown state; only onEnable and tick set it.
     */
    private int    intervalSeconds, warnSeconds, ticksUntilClear;
    private boolean lagAware;
    private double  lagTpsThreshold;
    private List<String> disabledWorlds;

    public SpongeItemClearModule(SpongeScheduler scheduler, SpongeConfig config,
                                 SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "item-clear"; }
    @Override public String displayName() { return "Item Clear (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        intervalSeconds   = cfg.getInt("interval_seconds", 300);
        warnSeconds       = cfg.getInt("warn_seconds", 30);
        lagAware          = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold   = cfg.getDouble("lag_tps_threshold", 15.0);
        disabledWorlds    = cfg.getStringList("disabled_worlds");
        ticksUntilClear   = intervalSeconds * 20;

        clearTask = scheduler.repeatGlobal(20L, 20L, this::tick);
    }

    @Override
    protected void onDisable() {
        clearTask.cancel();
        clearTask = TaskHandle.NOOP;
    }

    private void tick() {
        // Runs every 20 ticks
        ticksUntilClear -= 20;
        // Integer division: with intervalSeconds 300 the counter starts at 6000, and after 270
        // runs it is 600, giving 30 seconds left. A warnSeconds at or above intervalSeconds is
        // never matched, since the first run already reads one second less.
        int secondsLeft = ticksUntilClear / 20;

        if (secondsLeft == warnSeconds && (!lagAware || monitor.isLagging(lagTpsThreshold))) {
            broadcastMessage("[PerformanceX] Items will be cleared in " + secondsLeft + " seconds.");
        }

        // With intervalSeconds of zero or less the counter is never positive, so every run calls
        // performClear.
        if (ticksUntilClear <= 0) {
            performClear();
            // Reset even when performClear returned early because there was no lag.
            ticksUntilClear = intervalSeconds * 20;
        }
    }

    private void performClear() {
        if (lagAware && !monitor.isLagging(lagTpsThreshold)) return;

        int total = 0;
        for (ServerWorld world : Sponge.server().worldManager().worlds()) {
            if (disabledWorlds.contains(world.key().asString())) continue;
            // Items are removed only after the scan, so the entity collection is not changed while
            // it is iterated.
            List<Entity> toRemove = new ArrayList<>();
            for (Entity e : world.entities()) {
                if (e instanceof Item) {
                    toRemove.add(e);
                }
            }
            for (Entity e : toRemove) e.remove();
            total += toRemove.size();
        }
        if (total > 0) {
            LOGGER.info("[item-clear] Cleared " + total + " items.");
        }
    }

    private static void broadcastMessage(String msg) {
        // Any failure is swallowed, so the countdown in tick carries on.
        try {
            Sponge.server().broadcastAudience()
                    .sendMessage(Component.text(msg));
        } catch (Throwable ignored) {}
    }
}
