/*
 * Periodically rewrites the randomTickSpeed game rule of each world not listed as disabled,
 * picking the value from current TPS. readConfig fills the interval, default speed, disabled-world
 * set and sorted tier list. startTask then schedules checkAndAdjust on the global scheduler, and
 * reload cancels the old task and repeats both steps. Each run reads TPS from the enabled monitor
 * module, else by reflection from the server, else assumes 20, and writes one speed to every
 * eligible world.
 */
package dev.belrirex.performancex.modules.randomtickoptimizer;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Adjusts each world's {@code randomTickSpeed} GameRule based on current server
 * TPS. The first configured tier (sorted by TPS threshold) whose threshold is
 * above the current TPS decides the speed; otherwise the default speed is used.
 */
public final class RandomTickOptimizerModule extends AbstractModule {

    public static final String ID = "random-tick-optimizer";

    /**
     * Names are stored lower-cased and compared with lower-cased world names, so matching ignores
     * case.
     */
    private final Set<String> disabledWorlds = new HashSet<String>();
    private final List<double[]> tiers = new ArrayList<double[]>(); // [tpsBelow, speed]
    private int checkIntervalTicks;
    private int defaultRandomTickSpeed;
    private boolean restoreOnDisable;
    private TaskHandle task;

    public RandomTickOptimizerModule(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String id() { return ID; }
    @Override public String displayName() { return "Random Tick Optimizer"; }

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        startTask();
    }

    @Override
    public void reload() {
        // Cancelling first stops the previous repeating task, so two tasks never adjust worlds
        // side by side.
        if (task != null) task.cancel();
        readConfig();
        startTask();
    }

    @Override
    protected void onDisable() throws Exception {
        if (task != null) { task.cancel(); task = null; }
        // This writes the configured default, not the value each world had before the module
        // changed it.
        if (restoreOnDisable) {
            for (World w : Bukkit.getWorlds()) {
                if (!disabledWorlds.contains(w.getName().toLowerCase())) {
                    setTickSpeed(w, defaultRandomTickSpeed);
                }
            }
        }
    }

    public int getCurrentSpeed(World w) {
        // A missing or non-numeric value makes parseInt throw NumberFormatException (null does
        // too), so the configured default is returned instead.
        String val = w.getGameRuleValue("randomTickSpeed");
        try { return Integer.parseInt(val); } catch (NumberFormatException ignored) {}
        return defaultRandomTickSpeed;
    }

    private void startTask() {
        // Delay and period are both the interval, so the first adjustment comes one interval after
        // start, e.g. 100 ticks is about five seconds at 20 TPS.
        task = plugin.scheduler().repeatGlobal(checkIntervalTicks, checkIntervalTicks, new Runnable() {
            @Override public void run() { checkAndAdjust(); }
        });
    }

    private void checkAndAdjust() {
        double tps = getTps();
        for (World w : Bukkit.getWorlds()) {
            if (disabledWorlds.contains(w.getName().toLowerCase())) continue;
            int speed = defaultRandomTickSpeed;
            // Because tiers are ascending, the first match is the lowest threshold above tps.
            // Example: tiers {18→2, 15→1} are sorted to 15 then 18; tps 16 fails 15, matches 18
            // and gives 2; tps 12 gives 1; tps 19 matches none and keeps the default. The speed is
            // truncated, so 2.7 would become 2.
            for (double[] tier : tiers) {
                if (tps < tier[0]) { speed = (int) tier[1]; break; }
            }
            setTickSpeed(w, speed);
        }
    }

    private void setTickSpeed(World w, int speed) {
        try {
            w.setGameRuleValue("randomTickSpeed", String.valueOf(speed));
        } catch (Throwable ignored) {
            // failure to set the gamerule is not fatal
        }
    }

    private double getTps() {
        PerformanceMonitorModule mon = monitor();
        if (mon != null) return mon.snapshot().tps1m;
        try {
            // The reflective call uses getTPS() if the server class has it and takes the first
            // element; any failure gives 20.0, which matches only tiers whose threshold is above
            // 20.
            double[] arr = (double[]) Bukkit.getServer().getClass().getMethod("getTPS").invoke(Bukkit.getServer());
            return arr[0];
        } catch (Throwable ignored) {
            return 20.0;
        }
    }

    private PerformanceMonitorModule monitor() {
        // A monitor that is present but disabled is treated like an absent one, so getTps falls
        // through to reflection.
        Object o = plugin.moduleManager().all().get("monitor");
        return (o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) o).isEnabled())
                ? (PerformanceMonitorModule) o : null;
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        checkIntervalTicks      = v.positiveInt(    "check_interval_ticks",       cfg.getInt(   "check_interval_ticks",       100), 100);
        defaultRandomTickSpeed  = v.rangeInt(       "default_random_tick_speed",   cfg.getInt("default_random_tick_speed",    3),    0, 4096);
        restoreOnDisable        = cfg.getBoolean("restore_on_disable", true);

        disabledWorlds.clear();
        for (String w : cfg.getStringList("disabled_worlds"))
            if (w != null) disabledWorlds.add(w.toLowerCase());

        tiers.clear();
        // Entries that are not maps, or lack numeric tps_below and random_tick_speed, are skipped
        // silently; with no list at all every world gets the default speed.
        List<?> rawList = cfg.getList("tiers");
        if (rawList != null) {
            for (Object raw : rawList) {
                if (raw instanceof Map) {
                    Map<?,?> m = (Map<?,?>) raw;
                    Object tpsV   = m.get("tps_below");
                    Object speedV = m.get("random_tick_speed");
                    if (tpsV instanceof Number && speedV instanceof Number) {
                        tiers.add(new double[]{ ((Number)tpsV).doubleValue(), ((Number)speedV).doubleValue() });
                    }
                }
            }
        }
        tiers.sort((a, b) -> Double.compare(a[0], b[0]));
    }
}
