/*
 * Throttles mob AI by toggling each mob's no-AI flag through the NMS adapter, based on its squared
 * distance to the nearest player in the same world. A repeating global task runs sweep, which puts
 * every non-skipped mob into one of four distance bands and publishes the band sizes for the
 * accessors at the end. When lag awareness is on, a separate async task feeds the monitor's
 * one-minute TPS into an adaptive threshold; while that threshold is active, the band radii shrink
 * by the lag multiplier. On reload the tasks are stopped before the config is reread and restarted
 * afterwards. On disable the flag is cleared on every non-player, non-skipped mob.
 */
package dev.belrirex.performancex.modules.pathfindinglimiter;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.module.EntitySkipRules;
import dev.belrirex.performancex.core.perf.AdaptiveThreshold;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wither;

/**
 * Reduces CPU cost from mob AI by selectively disabling their AI
 * based on distance from nearest player.
 *
 * <p>Uses stepped sweep intervals: mobs farther from players have AI enabled on fewer sweeps.
 * The sweep runs every {@code sweep_interval_ticks} on the global thread.
 */
public final class PathfindingLimiterModule extends AbstractModule {

    public static final String ID = "pathfinding-limiter";

    /**
     * Both handles are null while the tasks are stopped; stopTasks cancels and nulls them so
     * startTasks can schedule fresh ones.
     */
    private TaskHandle sweepTask;
    private TaskHandle lagCheckTask;

    // Config
    private int sweepIntervalTicks = 20;
    private int fullAiRange = 16;    // ≤ this: AI always on
    private int halfAiRange = 32;    // ≤ this: AI on every 2nd sweep
    private int quarterAiRange = 48; // ≤ this: AI on every 4th sweep
    private boolean skipBosses = true;
    private EntitySkipRules skipRules;
    private boolean lagAwareEnabled = true;
    private double lagRangeMultiplier = 0.6; // multiply ranges by this when lag detected
    private final Set<String> disabledWorlds = new HashSet<>();

    // Lag awareness
    private final AdaptiveThreshold lagThreshold = new AdaptiveThreshold(16.0);

    /**
     * Only sweep increments this. Its value modulo 2 and 4 decides on which sweeps the half and
     * quarter bands get AI.
     */
    private volatile int sweepCounter = 0;
    /**
     * Band sizes from the last completed sweep, written together at its end; they read zero before
     * the first sweep.
     */
    private volatile int fullAiCount, halfAiCount, quarterAiCount, disabledCount;

    public PathfindingLimiterModule(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id()          { return ID; }
    @Override public String displayName() { return "Pathfinding Limiter"; }

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        startTasks();
    }

    @Override
    public void reload() {
        // Tasks stop before the config is reread because startTasks reads the sweep interval and
        // the lag flag when it schedules.
        stopTasks();
        readConfig();
        // Runs after readConfig so it sees the new disabled-world list. sweep skips those worlds,
        // so mobs there would otherwise keep whatever flag the last sweep set.
        restoreDisabledWorlds();
        startTasks();
    }

    /** Clears the no-AI flag on mobs in worlds the sweep no longer visits. */
    private void restoreDisabledWorlds() {
        for (World w : Bukkit.getWorlds()) {
            if (!disabledWorlds.contains(w.getName().toLowerCase())) continue;
            for (LivingEntity le : w.getLivingEntities()) {
                if (le instanceof Player || shouldSkip(le)) continue;
                try { plugin.nmsAdapter().setNoAi(le, false); } catch (Throwable ignored) {}
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // The sweep is cancelled first so no later run sets the flag again after the loop below
        // clears it.
        stopTasks();
        // Restore AI for the non-player living entities the sweep does not skip
        for (World w : Bukkit.getWorlds()) {
            for (LivingEntity le : w.getLivingEntities()) {
                if (!(le instanceof Player) && !shouldSkip(le)) {
                    // Clears the no-AI flag on every non-player living entity the sweep does not
                    // skip. A failure on one entity does not stop the loop.
                    try { plugin.nmsAdapter().setNoAi(le, false); } catch (Throwable ignored) {}
                }
            }
        }
    }

    private void startTasks() {
        sweepTask = plugin.scheduler().repeatGlobal(sweepIntervalTicks, sweepIntervalTicks,
                new Runnable() {
                    @Override public void run() {
                        // The sweep's elapsed time in nanoseconds is passed to recordTickNanos.
                        long s = System.nanoTime();
                        sweep();
                        recordTickNanos(System.nanoTime() - s);
                    }
                });
        if (lagAwareEnabled) {
            // Samples lag every 100 ticks off the main thread, and only if lag awareness was on
            // when the tasks were started.
            lagCheckTask = plugin.scheduler().repeatAsync(100L, 100L, new Runnable() {
                @Override public void run() { checkLag(); }
            });
        }
    }

    private void stopTasks() {
        if (sweepTask    != null) { sweepTask.cancel();    sweepTask    = null; }
        if (lagCheckTask != null) { lagCheckTask.cancel(); lagCheckTask = null; }
    }

    private void sweep() {
        sweepCounter++;
        int full = 0, half = 0, quarter = 0, off = 0;

        // Example: with the threshold active and multiplier 0.6, the radii 16/32/48 become
        // 9.6/19.2/28.8, truncated to 9/19/28, giving squared limits 81/361/784.
        double mult = lagAwareEnabled && lagThreshold.shouldActivate() ? lagRangeMultiplier : 1.0;
        // Squared radii are compared with distanceSquared, so no square root is taken per mob.
        int fSq = sq((int)(fullAiRange    * mult));
        int hSq = sq((int)(halfAiRange    * mult));
        int qSq = sq((int)(quarterAiRange * mult));

        for (World world : Bukkit.getWorlds()) {
            if (disabledWorlds.contains(world.getName().toLowerCase())) continue;
            List<Player> players = world.getPlayers();
            // A world with no players is skipped entirely, so its mobs keep the flag from their
            // last visited sweep.
            if (players.isEmpty()) continue;

            for (LivingEntity mob : world.getLivingEntities()) {
                if (mob instanceof Player || shouldSkip(mob)) continue;

                // Only players of the mob's own world are compared, so distanceSquared never mixes
                // worlds.
                double nearest = Double.MAX_VALUE;
                Location ml = mob.getLocation();
                for (Player p : players) {
                    double d = p.getLocation().distanceSquared(ml);
                    if (d < nearest) nearest = d;
                }

                boolean ai;
                // Bands are tested from nearest outward and a mob lands in the first that covers
                // it. Example, no lag: nearest 400 (20 blocks) is over 256 but within 1024, so it
                // is in the half band and gets AI only on even sweeps.
                if (nearest <= fSq) { ai = true; full++; }
                else if (nearest <= hSq) { ai = (sweepCounter % 2 == 0); half++; }
                else if (nearest <= qSq) { ai = (sweepCounter % 4 == 0); quarter++; }
                else { ai = false; off++; }

                // The adapter takes the inverse of ai. A failure on one mob is ignored and the
                // loop continues.
                try { plugin.nmsAdapter().setNoAi(mob, !ai); }
                catch (Throwable ignored) {}
            }
        }

        fullAiCount    = full;
        halfAiCount    = half;
        quarterAiCount = quarter;
        disabledCount  = off;
    }

    /**
     * Bosses are tested before the configured rules. skipRules is null until the first readConfig,
     * and then only the boss check applies.
     */
    private boolean shouldSkip(LivingEntity m) {
        if (skipBosses && (m instanceof EnderDragon
                || m instanceof Wither)) return true;
        return skipRules != null && skipRules.shouldSkip(m);
    }

    private void checkLag() {
        // The monitor is looked up by its id. If it is absent or disabled, no sample is taken and
        // the threshold keeps its last state.
        Object o = plugin.moduleManager().all().get("monitor");
        if (o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) o).isEnabled()) {
            lagThreshold.sample(((PerformanceMonitorModule) o).snapshot().tps1m);
        }
    }

    private static int sq(int v) { return v * v; }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        // Each numeric setting passes through the validator with the same default that the config
        // lookup uses.
        sweepIntervalTicks = v.positiveInt("sweep_interval_ticks",
                cfg.getInt("sweep_interval_ticks", 20), 20);
        fullAiRange    = v.positiveInt("full_ai_range",    cfg.getInt("full_ai_range", 16), 16);
        halfAiRange    = v.positiveInt("half_ai_range",    cfg.getInt("half_ai_range", 32), 32);
        quarterAiRange = v.positiveInt("quarter_ai_range", cfg.getInt("quarter_ai_range", 48), 48);
        skipBosses     = cfg.getBoolean("skip.bosses", true);

        // A new rules object is built on every read, so rules removed from the config do not carry
        // over.
        skipRules = new EntitySkipRules(plugin);
        skipRules.readFrom(cfg.getConfigurationSection("skip"));

        lagAwareEnabled   = cfg.getBoolean("lag_aware.enabled", true);
        lagRangeMultiplier = v.fraction("lag_aware.range_multiplier",
                cfg.getDouble("lag_aware.range_multiplier", 0.6));

        // Names are stored lowercased and compared lowercased in sweep and restoreDisabledWorlds,
        // so world matching ignores case. Null entries are dropped.
        disabledWorlds.clear();
        for (String w : cfg.getStringList("disabled_worlds")) {
            if (w != null) disabledWorlds.add(w.toLowerCase());
        }
    }

    /**
     * These report the last sweep's band sizes.
     */
    public int fullAiCount()    { return fullAiCount; }
    public int halfAiCount()    { return halfAiCount; }
    public int quarterAiCount() { return quarterAiCount; }
    public int disabledCount()  { return disabledCount; }

    /**
     * Mobs the last sweep held below full AI: the half-AI, quarter-AI and disabled bands together
     * (read by the pathfinding_limited placeholder).
     */
    public int lastLimitedCount() { return halfAiCount + quarterAiCount + disabledCount; }
}
