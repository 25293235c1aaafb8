/*
 * Lengthens the server's ticks-per-spawn intervals as TPS falls and restores them when it
 * recovers. onEnable first snapshots the server's current intervals as defaults, then reads the
 * tier config and starts a repeating global check. Each check takes the monitor module's 1-minute
 * TPS and picks the first tier, in ascending order, whose threshold is above it. It then applies
 * defaults times that tier's multipliers, or the defaults when no tier matches. Server getters and
 * setters are reached by reflection, so a method the server lacks is skipped without error.
 * onDisable cancels the check and writes the defaults back.
 */
package dev.belrirex.performancex.modules.spawntickoptimizer;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Manages server-level ticks-per-spawn values by raising
 * them when TPS drops and restoring defaults when it recovers.
 */
public final class SpawnTickOptimizerModule extends AbstractModule {

    public static final String ID = "spawn-tick-optimizer";

    /**
     * One load level: below tps, each category's default interval is multiplied; waterMultiplier
     * also scales the water-ambient and water-underground intervals, which have no multiplier of
     * their own.
     */
    private static final class Tier {
        final double tps;
        final int monsterMultiplier;
        final int animalMultiplier;
        final int waterMultiplier;
        final int ambientMultiplier;
        Tier(double tps, int monster, int animal, int water, int ambient) {
            this.tps = tps;
            this.monsterMultiplier = monster;
            this.animalMultiplier   = animal;
            this.waterMultiplier    = water;
            this.ambientMultiplier  = ambient;
        }
    }

    /**
     * Rebuilt by readConfig and sorted ascending by tps, which the first-match loop in check
     * relies on.
     */
    private final List<Tier> tiers = new ArrayList<Tier>();
    /**
     * Used as both delay and period of the check task; readConfig floors it at 20.
     */
    private long checkIntervalTicks = 100L;

    // Default values for ticks-per-spawn
    private int defaultMonsters = 1;
    private int defaultAnimals  = 400;
    private int defaultWater    = 1;
    private int defaultAmbient  = 1;
    /**
     * These two have no multiplier field and follow the water tier multiplier in applyTier.
     */
    private int defaultWaterAmbient = 1;
    private int defaultWaterUnderground = 1;

    private TaskHandle checkTask;
    /**
     * Null means the defaults are in force; compared by identity in check to tell whether anything
     * changed.
     */
    private Tier activeTier = null;

    public SpawnTickOptimizerModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id()          { return ID; }
    @Override public String displayName() { return "Spawn Tick Optimizer"; }

    @Override
    protected void onEnable() throws Exception {
        // The snapshot must come before any tier is applied; snapshotting raised values would make
        // later multiplications compound.
        snapshotDefaults();
        readConfig();
        startCheck();
    }

    @Override
    public void reload() {
        // The task is stopped first so a changed interval takes effect. Defaults are not
        // re-snapshotted, and activeTier still points at an old Tier object, so the next matching
        // check sees a new object and reapplies it.
        stopCheck();
        readConfig();
        startCheck();
    }

    @Override
    protected void onDisable() throws Exception {
        stopCheck();
        // Server values go back to the snapshot before activeTier is cleared, so a later enable
        // starts from defaults.
        restoreDefaults();
        activeTier = null;
    }

    /* --- Lifecycle ------------------------------------------------------------------ */

    private void startCheck() {
        checkTask = plugin.scheduler().repeatGlobal(checkIntervalTicks, checkIntervalTicks, new Runnable() {
            @Override public void run() { check(); }
        });
    }

    private void stopCheck() {
        if (checkTask != null) { checkTask.cancel(); checkTask = null; }
    }

    /* --- TPS evaluation ------------------------------------------------------------- */

    private void check() {
        // Without an enabled monitor, defaults are restored once and then left alone until it
        // returns.
        PerformanceMonitorModule monitor = monitor();
        if (monitor == null) {
            // Monitor not available; restore defaults if we had active tier
            if (activeTier != null) { restoreDefaults(); activeTier = null; }
            return;
        }
        double tps = monitor.snapshot().tps1m;
        Tier target = null;
        // Example with tiers 12, 15, 17 and tps 14.2: 14.2 is not below 12 but is below 15, so the
        // 15 tier (×4) wins. At tps 17.0 no tier matches because the test is strictly less-than,
        // and the defaults come back.
        for (Tier t : tiers) {
            if (tps < t.tps) { target = t; break; }
        }
        // Skips reapplying the same tier every interval, so the reflective setters run only on a
        // transition.
        if (target == activeTier) return; // no change

        activeTier = target;
        if (target == null) {
            restoreDefaults();
        } else {
            applyTier(target);
        }
    }

    private void applyTier(Tier tier) {
        Server s = plugin.getServer();
        // Example with the fallback 15 tier: monster default 1 becomes 4, and animal default 400
        // becomes 1600.
        invoke(s, "setTicksPerMonsterSpawns", defaultMonsters * tier.monsterMultiplier);
        invoke(s, "setTicksPerAnimalSpawns",  defaultAnimals  * tier.animalMultiplier);
        invoke(s, "setTicksPerWaterSpawns",   defaultWater    * tier.waterMultiplier);
        invoke(s, "setTicksPerAmbientSpawns", defaultAmbient  * tier.ambientMultiplier);
        invoke(s, "setTicksPerWaterAmbientSpawns", defaultWaterAmbient * tier.waterMultiplier);
        invoke(s, "setTicksPerWaterUndergroundCreatureSpawns", defaultWaterUnderground * tier.waterMultiplier);
    }

    private void restoreDefaults() {
        Server s = plugin.getServer();
        invoke(s, "setTicksPerMonsterSpawns", defaultMonsters);
        invoke(s, "setTicksPerAnimalSpawns",  defaultAnimals);
        invoke(s, "setTicksPerWaterSpawns",   defaultWater);
        invoke(s, "setTicksPerAmbientSpawns", defaultAmbient);
        invoke(s, "setTicksPerWaterAmbientSpawns", defaultWaterAmbient);
        invoke(s, "setTicksPerWaterUndergroundCreatureSpawns", defaultWaterUnderground);
    }

    /* --- Helpers -------------------------------------------------------------------- */

    private void snapshotDefaults() {
        // Each getter pairs with the setter of the same category used in applyTier and
        // restoreDefaults.
        Server s = plugin.getServer();
        defaultMonsters = getInt(s, "getTicksPerMonsterSpawns", 1);
        defaultAnimals  = getInt(s, "getTicksPerAnimalSpawns", 400);
        defaultWater    = getInt(s, "getTicksPerWaterSpawns", 1);
        defaultAmbient  = getInt(s, "getTicksPerAmbientSpawns", 1);
        defaultWaterAmbient = getInt(s, "getTicksPerWaterAmbientSpawns", 1);
        defaultWaterUnderground = getInt(s, "getTicksPerWaterUndergroundCreatureSpawns", 1);

        // Safety fallback
        if (defaultMonsters < 0)       defaultMonsters = 1;
        // Like the monster check, each negative snapshot is replaced by its hard-coded value; zero
        // is kept as read.
        if (defaultAnimals < 0)        defaultAnimals = 400;
        if (defaultWater < 0)          defaultWater = 1;
        if (defaultAmbient < 0)        defaultAmbient = 1;
        if (defaultWaterAmbient < 0)   defaultWaterAmbient = 1;
        if (defaultWaterUnderground < 0) defaultWaterUnderground = 1;
    }

    private static void invoke(Object target, String method, int value) {
        try {
            // Looks up a public method taking a single int. Any Throwable, such as a method
            // missing on this server or a failed invocation, is swallowed, so that category is
            // left unchanged.
            Method m = target.getClass().getMethod(method, int.class);
            m.invoke(target, value);
        } catch (Throwable ignored) {}
    }

    private static int getInt(Object target, String method, int fallback) {
        try {
            Object result = target.getClass().getMethod(method).invoke(target);
            // A non-numeric result, or a null one, yields the fallback; a Number is narrowed with
            // intValue.
            if (!(result instanceof Number)) return fallback;
            return ((Number) result).intValue();
        } catch (Throwable ignored) { return fallback; }
    }

    private PerformanceMonitorModule monitor() {
        // Found by the literal id "monitor" and used only when enabled; otherwise check falls back
        // to defaults.
        Object o = plugin.moduleManager().all().get("monitor");
        return (o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) o).isEnabled())
                ? (PerformanceMonitorModule) o : null;
    }

    /* --- Config --------------------------------------------------------------------- */

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        // The value is checked through ConfigValidator with 100 as its fallback, then raised to at
        // least 20 ticks.
        checkIntervalTicks = v.positiveLong("check_interval_ticks",
                cfg.getLong("check_interval_ticks", 100L), 100L);
        if (checkIntervalTicks < 20) checkIntervalTicks = 20;

        // Cleared first so a reload replaces the tiers rather than appending to them.
        tiers.clear();
        ConfigurationSection tierSec = cfg.getConfigurationSection("tiers");
        if (tierSec != null) {
            for (String key : tierSec.getKeys(false)) {
                ConfigurationSection t = tierSec.getConfigurationSection(key);
                // Entries under tiers that are not sections are ignored; key names play no part in
                // ordering.
                if (t == null) continue;
                // Missing fields default to tps_below 17 and multiplier 2, so an empty tier
                // section becomes a 17 tier at ×2.
                double tps     = v.positiveDouble("tiers." + key + ".tps_below", t.getDouble("tps_below", 17.0), 17.0);
                int monster    = v.positiveInt("tiers." + key + ".monster_multiplier", t.getInt("monster_multiplier", 2), 2);
                int animal     = v.positiveInt("tiers." + key + ".animal_multiplier",  t.getInt("animal_multiplier", 2), 2);
                int water      = v.positiveInt("tiers." + key + ".water_multiplier",   t.getInt("water_multiplier", 2), 2);
                int ambient    = v.positiveInt("tiers." + key + ".ambient_multiplier", t.getInt("ambient_multiplier", 2), 2);
                tiers.add(new Tier(tps, monster, animal, water, ambient));
            }
        }
        // Sorted ascending by TPS threshold so the strictest matching tier is found first
        Collections.sort(tiers, new Comparator<Tier>() {
            @Override public int compare(Tier a, Tier b) {
                // Collections.sort is stable, so tiers with equal thresholds keep config order and
                // the earlier one is matched first.
                return Double.compare(a.tps, b.tps);
            }
        });
        // Fallback if nothing defined, in the same ascending order as the sorted config tiers
        if (tiers.isEmpty()) {
            // Used only when config yields no tiers: ×8 monsters and ×10 animals below 12 TPS, ×4
            // below 15 and ×2 below 17.
            tiers.add(new Tier(12.0, 8, 10, 8, 8));
            tiers.add(new Tier(15.0, 4, 4, 4, 4));
            tiers.add(new Tier(17.0, 2, 2, 2, 2));
        }
    }

}
