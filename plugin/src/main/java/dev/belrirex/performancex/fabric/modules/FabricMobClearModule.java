/*
 * Runs a once-per-second countdown on a repeating global task and, when it reaches zero, discards
 * mobs of the enabled categories in every level not listed in disabled_dimensions. A chat warning
 * goes out when the countdown reaches warn_seconds. With lag_aware set, the warning and the clear
 * each happen only if the monitor reports lag at that moment. Within an enabled category, the
 * spare settings and the fixed rider, passenger and tamed checks decide which mobs survive, and a
 * non-zero removal count is logged.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Automatically removes mobs on a configurable interval.
 *
 * <h3>Filters</h3>
 * <ul>
 *   <li>Named entities are spared by default</li>
 *   <li>Leashed entities are spared by default</li>
 *   <li>Riding entities and entities carrying passengers are always spared</li>
 *   <li>Villagers are spared by default</li>
 *   <li>Tamed entities are always spared</li>
 * </ul>
 *
 * <h3>Config keys</h3>
 * {@code mob-clear.interval_seconds, warn_seconds, clear_monsters, clear_animals,
 * clear_ambient, spare_named, spare_leashed, spare_villagers,
 * lag_aware, lag_tps_threshold, disabled_dimensions}
 */
public final class FabricMobClearModule extends FabricAbstractModule {

    private int     intervalSeconds;
    private int     warnSeconds;
    private boolean clearMonsters;
    private boolean clearAnimals;
    private boolean clearAmbient;
    private boolean spareVillagers;
    private boolean spareLeashed;
    private boolean spareNamed;
    private boolean lagAware;
    private double  lagTpsThreshold;
    private List<String> disabledDimensions;

    private final FabricPerformanceMonitorModule monitor;
    private TaskHandle  clearTask = TaskHandle.NOOP;
    /**
     * Remaining ticks until the next clear attempt, lowered by 20 per run and reset to
     * intervalSeconds * 20 at enable and after each attempt.
     */
    private int         ticksUntilClear;

    public FabricMobClearModule(FabricScheduler scheduler, FabricConfig config, FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "mob-clear"; }
    @Override public String displayName() { return "Mob Clear (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        intervalSeconds    = cfg.getInt ("interval_seconds", 600);
        warnSeconds        = cfg.getInt ("warn_seconds", 60);
        clearMonsters      = cfg.getBoolean("clear_monsters", true);
        clearAnimals       = cfg.getBoolean("clear_animals", false);
        clearAmbient       = cfg.getBoolean("clear_ambient", true);
        spareVillagers     = cfg.getBoolean("spare_villagers", true);
        spareLeashed       = cfg.getBoolean("spare_leashed", true);
        spareNamed         = cfg.getBoolean("spare_named", true);
        lagAware           = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold    = cfg.getDouble ("lag_tps_threshold", 15.0);
        disabledDimensions = cfg.getStringList("disabled_dimensions");
        ticksUntilClear    = intervalSeconds * 20;

        // Tick every second to track countdown
        clearTask = scheduler.repeatGlobal(20L, 20L, this::tick);
    }

    @Override
    protected void onDisable() {
        clearTask.cancel();
        clearTask = TaskHandle.NOOP;
    }

    private void tick() {
        // Called once per second, i.e. every 20 ticks
        ticksUntilClear -= 20;
        // Integer division truncates. With an interval of 600, the first run leaves 11980 ticks,
        // so secondsLeft is 599.
        int secondsLeft = ticksUntilClear / 20;

        // Exact equality means the warning is sent at most once per cycle, and never when
        // warnSeconds is not below intervalSeconds, because the first run already reports
        // intervalSeconds - 1.
        if (secondsLeft == warnSeconds && (!lagAware || monitor.isLagging(lagTpsThreshold))) {
            Object srv = FabricServerHolder.get();
            if (srv != null) FabricMinecraft.broadcastMessage(srv,
                "[PerformanceX] Mobs will be cleared in " + secondsLeft + " seconds.");
        }

        // The countdown resets even when performClear skips for lack of lag, so the next attempt
        // is a full interval away.
        if (ticksUntilClear <= 0) {
            // An interval of zero or less keeps the countdown at or below zero, so a clear is
            // attempted on every run, once per second.
            performClear();
            ticksUntilClear = intervalSeconds * 20;
        }
    }

    private void performClear() {
        // Lag is checked again here because TPS may have recovered since the warning.
        if (lagAware && !monitor.isLagging(lagTpsThreshold)) return;

        Object server = FabricServerHolder.get();
        if (server == null) return;
        int total = 0;

        for (Object level : FabricMinecraft.getAllLevels(server)) {
            // Levels are matched by the id string from getDimensionId; a listed level is skipped
            // entirely.
            if (disabledDimensions.contains(FabricMinecraft.getDimensionId(level))) continue;

            // A fresh list for each level; its entities are discarded only after that level's scan
            // ends.
            List<Object> toRemove = new ArrayList<>();
            for (Object entity : FabricMinecraft.getAllEntities(level)) {
                if (FabricMinecraft.isRemoved(entity)) continue;
                if (FabricMinecraft.isPlayer(entity))  continue;
                if (!FabricMinecraft.isMob(entity))    continue;

                String cat = FabricMinecraft.getMobCategory(entity);
                // A mob becomes a candidate only through an enabled category: MONSTER for
                // monsters, CREATURE for animals, AMBIENT or WATER_AMBIENT for ambient. With the
                // defaults, MONSTER and ambient mobs are candidates and CREATURE mobs are kept.
                boolean shouldClear = (clearMonsters && "MONSTER".equals(cat))
                                   || (clearAnimals  && "CREATURE".equals(cat))
                                   || (clearAmbient  && ("AMBIENT".equals(cat) || "WATER_AMBIENT".equals(cat)));
                if (!shouldClear) continue;

                if (spareNamed    && FabricMinecraft.hasCustomName(entity))   continue;
                if (spareLeashed  && FabricMinecraft.isLeashed(entity))       continue;
                // Mobs riding something or carrying passengers are kept regardless of the spare
                // settings.
                if (FabricMinecraft.isPassenger(entity))                      continue;
                if (!FabricMinecraft.getPassengers(entity).isEmpty())         continue;
                if (spareVillagers && FabricMinecraft.isVillager(entity))     continue;
                if (FabricMinecraft.isTamed(entity)) continue; // always spare tamed

                toRemove.add(entity);
            }

            for (Object e : toRemove) FabricMinecraft.discard(e);
            total += toRemove.size();
        }

        // Nothing is logged when no mob was removed, including when the clear was skipped because
        // there was no lag.
        if (total > 0) LOGGER.info("[mob-clear] Cleared " + total + " mobs.");
    }
}
