/*
 * Caps creature spawns by cancelling the spawn event when a world's living non-player entity count
 * reaches its cap, or when a chunk has used up its per-family budget for the current cycle. The
 * spawn handler reads state kept by three repeating tasks: one clears the per-chunk counters each
 * cycle, one recounts entities per world, and one lowers the budget multiplier while TPS is low.
 * Configuration is read before the tasks start, and reload stops the tasks, rereads the settings
 * and restarts them. An external caller can also open a cooldown window during which every limited
 * spawn is cancelled.
 */
package dev.belrirex.performancex.modules.spawnlimiter;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.integrations.GriefDefenderIntegration;
import dev.belrirex.performancex.integrations.LandsIntegration;
import dev.belrirex.performancex.integrations.PlotSquaredIntegration;
import dev.belrirex.performancex.integrations.WorldGuardIntegration;
import dev.belrirex.performancex.modules.mobclear.MobFamily;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;
import dev.belrirex.performancex.modules.spawnlimiter.commands.SpawnLimiterSubcommand;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

/**
 * Spawn Limiter: enforces per-chunk, per-family caps and a global per-world
 * cap at {@link CreatureSpawnEvent}. All counters are in-memory and reset
 * on a fixed cycle. No JSON/snapshot persistence.
 *
 * <h3>Feature 1 — Skip respect for claims/regions/plots</h3>
 * Optionally skip spawn blocking if the spawn location falls inside a
 * Lands claim, GriefDefender claim, PlotSquared plot, or WorldGuard region.
 *
 * <h3>Feature 2 — spawns info subcommand</h3>
 * {@link SpawnLimiterSubcommand} is registered as the {@code spawns} subcommand.
 */
public final class SpawnLimiterModule extends AbstractModule implements Listener {

    /**
     * Module id, also used as the key for this module's config file and in validator messages.
     */
    public static final String ID = "spawn-limiter";

    /** key: (worldHash << 48) | (cx << 24) | cz — per-chunk per-family counters. */
    private final ConcurrentHashMap<Long, int[]> chunkBudgets = new ConcurrentHashMap<>();

    /** world name -> entity count */
    private final ConcurrentHashMap<String, Integer> worldEntityCounts = new ConcurrentHashMap<>();

    /**
     * Handles for the repeating tasks, kept so stopTasks can cancel them before a reload or on
     * disable.
     */
    private TaskHandle resetTask;
    private TaskHandle countTask;
    private TaskHandle lagCheckTask;

    /**
     * Families with no entry here have no per-chunk limit, because the spawn handler returns early
     * for them.
     */
    private final EnumMap<MobFamily, Integer> budgets = new EnumMap<>(MobFamily.class);
    private int defaultWorldCap = 2000;
    /**
     * Keys are stored lower-cased so they match the lower-cased world name used in the spawn
     * handler.
     */
    private final Map<String, Integer> perWorldCaps = new HashMap<>();
    /**
     * Reasons in the allow set are never limited; if the limit set is non-empty, only the reasons
     * in it are limited.
     */
    private final Set<String> allowReasons = new HashSet<>();
    private final Set<String> limitReasons = new HashSet<>();

    /**
     * Volatile so that a deadline written by activateCooldown is seen by the spawn handler without
     * locking.
     */
    private volatile long cooldownUntilMs = 0L;
    private int postClearCooldownSeconds = 15;
    private int budgetCycleSeconds = 60;

    private boolean lagAwareEnabled = true;
    private double lagTpsThreshold = 16.0;
    private double lagBudgetMultiplier = 0.5;
    /**
     * Written by the lag task and read on every spawn; 1.0 means budgets are applied unscaled.
     */
    private volatile double activeMultiplier = 1.0;

    // Feature: Skip respect
    private boolean skipInsideLandsClaim = false;
    private boolean skipInsideGriefDefenderClaim = false;
    private boolean skipInsidePlotSquaredPlot = false;
    private boolean skipInsideWorldGuardRegion = false;

    // Disabled worlds
    private final Set<String> disabledWorlds = new HashSet<>();

    // ── Feature 2: stats counters ────────────────────────────────────

    private final AtomicInteger spawnsBlockedThisCycle = new AtomicInteger(0);
    /**
     * Unlike the per-cycle counter, this total is never reset by the cycle task.
     */
    private final AtomicLong totalSpawnsBlocked = new AtomicLong(0L);

    public SpawnLimiterModule(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Spawn Limiter"; }

    @Override
    protected void onEnable() throws Exception {
        // Config must be read before startTasks, because the task periods and the lag-aware flag
        // come from it.
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startTasks();
        // Register spawns subcommand (Feature 2)
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new SpawnLimiterSubcommand(plugin));
        }
    }

    @Override
    public void reload() {
        // Stopping first keeps the old repeating tasks from running alongside the new ones; the
        // event listener stays registered.
        stopTasks();
        readConfig();
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        // Unregistering the listener first stops new spawn checks before the counters are cleared.
        HandlerList.unregisterAll(this);
        stopTasks();
        chunkBudgets.clear();
        worldEntityCounts.clear();
        // Failures while unregistering the subcommand are ignored so the rest of disabling is not
        // affected.
        try { if (plugin.rootCommand() != null) plugin.rootCommand().unregister("spawns"); } catch (Throwable ignored) {}
    }

    public void activateCooldown() {
        // For example, with the default 15 seconds, spawns are cancelled until 15000 ms after this
        // call.
        cooldownUntilMs = System.currentTimeMillis() + (postClearCooldownSeconds * 1000L);
    }

    // ── Feature 2: stats getters ─────────────────────────────────────

    /** Returns the number of spawns blocked since the last budget cycle reset. */
    public int spawnsBlockedThisCycle() {
        return spawnsBlockedThisCycle.get();
    }

    /** Returns the all-time total number of spawns blocked by this module. */
    public long totalSpawnsBlocked() {
        return totalSpawnsBlocked.get();
    }

    // ── Spawn event ──────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        // Spawn-reason filters are checked first, so allowed reasons skip every later check,
        // including the cooldown.
        String reason = event.getSpawnReason().name();
        if (allowReasons.contains(reason)) return;
        // With limit = [NATURAL], a SPAWNER spawn returns here, while a NATURAL spawn goes on to
        // the checks below.
        if (!limitReasons.isEmpty() && !limitReasons.contains(reason)) return;

        LivingEntity entity = event.getEntity();
        World world = entity.getWorld();
        // Lower-cased to match the keys of disabledWorlds, perWorldCaps and worldEntityCounts.
        String worldName = world.getName().toLowerCase();

        // Disabled worlds
        if (disabledWorlds.contains(worldName)) return;

        // Post-mob-clear cooldown
        if (System.currentTimeMillis() < cooldownUntilMs) {
            // The cooldown check comes before the claim checks, so a spawn inside a claim is still
            // cancelled during the cooldown window.
            event.setCancelled(true);
            spawnsBlockedThisCycle.incrementAndGet();
            totalSpawnsBlocked.incrementAndGet();
            return;
        }

        // ── Feature 1: Skip respect ──────────────────────────────
        if (plugin.integrationManager() != null) {
            Location spawnLoc = entity.getLocation();
            if (skipInsideLandsClaim) {
                LandsIntegration lands = plugin.integrationManager().as("lands", LandsIntegration.class);
                if (lands != null && lands.isModuleEnabled("spawn_limiter") && lands.isInsideClaim(spawnLoc)) {
                    return; // skip — do NOT cancel
                }
            }
            if (skipInsideGriefDefenderClaim) {
                GriefDefenderIntegration gd = plugin.integrationManager().as("griefdefender", GriefDefenderIntegration.class);
                if (gd != null && gd.isModuleEnabled("spawn_limiter") && gd.isInsideClaim(spawnLoc)) {
                    return;
                }
            }
            if (skipInsidePlotSquaredPlot) {
                PlotSquaredIntegration ps = plugin.integrationManager().as("plotsquared", PlotSquaredIntegration.class);
                if (ps != null && ps.isModuleEnabled("spawn_limiter") && ps.isOnPlot(spawnLoc)) {
                    return;
                }
            }
            if (skipInsideWorldGuardRegion) {
                WorldGuardIntegration wg = plugin.integrationManager().as("worldguard", WorldGuardIntegration.class);
                if (wg != null && wg.isModuleEnabled("spawn_limiter") && wg.isInsideRegion(spawnLoc)) {
                    return;
                }
            }
        }

        // World total entity cap
        int worldCap = perWorldCaps.containsKey(worldName)
            ? perWorldCaps.get(worldName) : defaultWorldCap;
        // A cap of zero or less turns off the world check; a null count, meaning no refresh has
        // run yet for that world, lets the spawn through.
        if (worldCap > 0) {
            Integer count = worldEntityCounts.get(worldName);
            if (count != null && count >= worldCap) {
                event.setCancelled(true);
                spawnsBlockedThisCycle.incrementAndGet();
                totalSpawnsBlocked.incrementAndGet();
                return;
            }
        }

        // Per-chunk per-family budget
        MobFamily family = MobFamily.classify(entity);
        Integer budget = budgets.get(family);
        if (budget == null) return;
        double mult = activeMultiplier;
        // The cast comes after Math.max, so the budget never drops below 1; for example, budget 10
        // with multiplier 0.5 gives 5, and budget 1 with multiplier 0.5 gives max(1, 0.5) = 1.
        int effectiveBudget = (int) Math.max(1, budget * mult);

        // Shifting right by 4 turns block coordinates into chunk coordinates and rounds negatives
        // down, so block -1 maps to chunk -1.
        long chunkKey = chunkKey(world,
            entity.getLocation().getBlockX() >> 4,
            entity.getLocation().getBlockZ() >> 4);
        int[] counters = chunkBudgets.get(chunkKey);
        if (counters == null) {
            counters = new int[MobFamily.values().length];
            // If two spawns create an array for the same chunk at once, the one that loses
            // putIfAbsent uses the array already stored, so neither count is lost.
            int[] existing = chunkBudgets.putIfAbsent(chunkKey, counters);
            if (existing != null) counters = existing;
        }
        int familyIdx = family.ordinal();
        // Locking on the array makes the budget check and the increment one step, so concurrent
        // spawns cannot both take the last slot.
        synchronized (counters) {
            if (counters[familyIdx] >= effectiveBudget) {
                event.setCancelled(true);
                spawnsBlockedThisCycle.incrementAndGet();
                totalSpawnsBlocked.incrementAndGet();
                return;
            }
            // Only spawns that are allowed here count toward the family's budget in this chunk.
            counters[familyIdx]++;
        }
    }

    // ── Tasks ────────────────────────────────────────────────────────

    private void startTasks() {
        // Seconds become ticks at 20 per second, with a floor of one second; for example, 60 s
        // gives 1200 ticks and 0 gives 20.
        long cycleTicks = Math.max(20L, (long) budgetCycleSeconds * 20L);
        resetTask = plugin.scheduler().repeatGlobal(cycleTicks, cycleTicks, new Runnable() {
            @Override public void run() {
                // Clearing the map resets every chunk's budget at once; new spawns then create
                // fresh arrays.
                chunkBudgets.clear();
                spawnsBlockedThisCycle.set(0); // reset per-cycle counter
            }
        });

        // Runs every 100 ticks, so the world counts lag behind by at most that interval.
        countTask = plugin.scheduler().repeatGlobal(100L, 100L, new Runnable() {
            @Override public void run() { refreshWorldCounts(); }
        });

        if (lagAwareEnabled) {
            // TPS is sampled every 200 ticks; between samples the last multiplier stays in effect.
            lagCheckTask = plugin.scheduler().repeatGlobal(200L, 200L, new Runnable() {
                @Override public void run() { checkLag(); }
            });
        } else {
            // Without the lag task nothing would restore 1.0 after a reload that disables lag
            // awareness while a reduced multiplier is active.
            activeMultiplier = 1.0;
        }
    }

    private void stopTasks() {
        // Nulling each handle after cancelling makes a second call to stopTasks do nothing.
        if (resetTask != null) { resetTask.cancel(); resetTask = null; }
        if (countTask != null) { countTask.cancel(); countTask = null; }
        if (lagCheckTask != null) { lagCheckTask.cancel(); lagCheckTask = null; }
    }

    @SuppressWarnings("deprecation")
    private void refreshWorldCounts() {
        // Players are not counted toward the cap, and a failure while counting one world is
        // ignored so the other worlds are still refreshed.
        for (World w : Bukkit.getWorlds()) {
            try {
                int count = 0;
                for (LivingEntity e : w.getLivingEntities()) {
                    if (!(e instanceof Player)) count++;
                }
                worldEntityCounts.put(w.getName().toLowerCase(), count);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * If the monitor is missing or disabled, the multiplier keeps whatever value it had last.
     */
    private void checkLag() {
        PerformanceMonitorModule monitor = monitor();
        if (monitor == null) return;
        double tps = monitor.snapshot().tps1m;
        // For example, with the default threshold 16.0 and a one-minute TPS of 15.2, budgets are
        // scaled by lagBudgetMultiplier until TPS returns to 16.0 or above.
        if (tps < lagTpsThreshold) {
            activeMultiplier = lagBudgetMultiplier;
        } else {
            activeMultiplier = 1.0;
        }
    }

    /**
     * The low 16 bits of the world-name hash fill bits 48–63, the chunk X masked to 24 bits fills
     * bits 24–47, and the chunk Z masked to 24 bits fills bits 0–23; masking keeps negative
     * coordinates from spreading sign bits into the higher fields.
     */
    private static long chunkKey(World world, int cx, int cz) {
        long wh = (world.getName().hashCode() & 0xFFFFL);
        return (wh << 48) | ((long) (cx & 0xFFFFFF) << 24) | (long) (cz & 0xFFFFFF);
    }

    /**
     * Returns the module registered under "monitor" only when it is a PerformanceMonitorModule and
     * is enabled; otherwise it returns null.
     */
    private PerformanceMonitorModule monitor() {
        Object o = plugin.moduleManager().all().get("monitor");
        return (o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) o).isEnabled())
            ? (PerformanceMonitorModule) o : null;
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        // A family gets a budget only if its lower-cased key is present with a value of 0 or more;
        // a missing key reads as -1 and leaves that family unlimited.
        budgets.clear();
        ConfigurationSection cb = cfg.getConfigurationSection("chunk_budgets");
        if (cb != null) {
            for (MobFamily f : MobFamily.values()) {
                int raw = cb.getInt(f.name().toLowerCase(), -1);
                if (raw >= 0) {
                    budgets.put(f, v.positiveInt("chunk_budgets." + f.name().toLowerCase(), raw, 1));
                }
            }
        }

        // The default is restored before parsing, so removing the world_caps section brings back
        // 2000.
        defaultWorldCap = 2000;
        perWorldCaps.clear();
        ConfigurationSection wc = cfg.getConfigurationSection("world_caps");
        if (wc != null) {
            defaultWorldCap = v.positiveInt("world_caps.default", wc.getInt("default", 2000), 2000);
            perWorldCaps.clear();
            ConfigurationSection pw = wc.getConfigurationSection("per_world");
            if (pw != null) {
                for (String key : pw.getKeys(false)) {
                    // A per-world entry that cannot be read as a number falls back to the default
                    // cap already parsed above.
                    int capVal = pw.getInt(key, defaultWorldCap);
                    perWorldCaps.put(key.toLowerCase(),
                        v.positiveInt("world_caps.per_world." + key, capVal, defaultWorldCap));
                }
            }
        }

        allowReasons.clear();
        limitReasons.clear();
        ConfigurationSection sr = cfg.getConfigurationSection("spawn_reasons");
        if (sr != null) {
            // Reasons are upper-cased and trimmed so they match the enum names compared in the
            // spawn handler.
            for (String s : sr.getStringList("allow")) if (s != null) allowReasons.add(s.toUpperCase().trim());
            for (String s : sr.getStringList("limit")) if (s != null) limitReasons.add(s.toUpperCase().trim());
        }

        postClearCooldownSeconds = v.positiveInt("post_clear_cooldown_seconds",
            cfg.getInt("post_clear_cooldown_seconds", 15), 15);
        budgetCycleSeconds = v.positiveInt("budget_cycle_seconds",
            cfg.getInt("budget_cycle_seconds", 60), 60);

        // When the lag_aware section is absent, the lag settings keep their current values.
        ConfigurationSection lag = cfg.getConfigurationSection("lag_aware");
        if (lag != null) {
            lagAwareEnabled = lag.getBoolean("enabled", true);
            lagTpsThreshold = v.positiveDouble("lag_aware.tps_threshold",
                lag.getDouble("tps_threshold", 16.0), 16.0);
            lagBudgetMultiplier = v.fraction("lag_aware.budget_multiplier",
                lag.getDouble("budget_multiplier", 0.5));
        }

        // ── Feature 1: Skip respect flags ─────────────────────────
        skipInsideLandsClaim = false;
        skipInsideGriefDefenderClaim = false;
        skipInsidePlotSquaredPlot = false;
        skipInsideWorldGuardRegion = false;
        // The flags were reset to false above, so removing the skip section turns every skip off.
        ConfigurationSection skipCfg = cfg.getConfigurationSection("skip");
        if (skipCfg != null) {
            skipInsideLandsClaim          = skipCfg.getBoolean("inside_lands_claim", false);
            skipInsideGriefDefenderClaim  = skipCfg.getBoolean("inside_griefdefender_claim", false);
            skipInsidePlotSquaredPlot     = skipCfg.getBoolean("inside_plotsquared_plot", false);
            skipInsideWorldGuardRegion    = skipCfg.getBoolean("inside_worldguard_region", false);
        }

        disabledWorlds.clear();
        for (String w : cfg.getStringList("disabled_worlds")) {
            // Lower-cased to match the lower-cased world name checked in the spawn handler.
            if (w != null) disabledWorlds.add(w.toLowerCase());
        }
    }
}
