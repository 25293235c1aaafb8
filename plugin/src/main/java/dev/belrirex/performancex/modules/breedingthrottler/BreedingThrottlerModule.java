/*
 * Limits how many breed events each world lets through within one period of a repeating reset
 * task, and cancels any beyond that limit. The event handler first checks the exemptions: entity
 * skip rules, disabled worlds, claim and island integrations, and resource worlds. It then
 * increments a per-world counter in a shared concurrent map. A global task with period 1 empties
 * that map, so every count starts again each period. An optional async task polls the monitor
 * module's one-minute TPS and flips a volatile flag that switches the handler to the smaller lag
 * cap.
 */
package dev.belrirex.performancex.modules.breedingthrottler;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.module.EntitySkipRules;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.integrations.BentoBoxIntegration;
import dev.belrirex.performancex.integrations.GriefDefenderIntegration;
import dev.belrirex.performancex.integrations.GriefPreventionIntegration;
import dev.belrirex.performancex.integrations.LandsIntegration;
import dev.belrirex.performancex.integrations.ResourceWorldIntegration;
import dev.belrirex.performancex.integrations.SuperiorSkyblock2Integration;
import dev.belrirex.performancex.integrations.TownyIntegration;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityBreedEvent;

/**
 * Breeding Throttler. Caps how many EntityBreedEvent calls we'll allow per
 * world per server tick. Above the cap, the breed is cancelled. Aware of
 * current TPS via monitor module: when TPS drops below a threshold, the
 * per-tick cap shrinks.
 */
public final class BreedingThrottlerModule extends AbstractModule implements Listener {

    public static final String ID = "breeding-throttler";

    /**
     * Keyed by lowercased world name; the value is the number of breeds counted since the last
     * clear, including breeds that were cancelled.
     */
    private final ConcurrentHashMap<String, AtomicInteger> worldCounts = new ConcurrentHashMap<>();
    private TaskHandle tickResetTask;
    private TaskHandle lagCheckTask;

    /**
     * These field defaults match the fallbacks used in readConfig, which overwrites all of them
     * before the listener is registered.
     */
    private int maxPerWorldPerTick = 10;
    private int lagMaxPerWorldPerTick = 3;
    private boolean lagAware = true;
    private double lagTpsThreshold = 16.0;
    private boolean skipInClaims = true;
    private boolean skipInResourceWorlds = false;
    private final Set<String> disabledWorlds = new HashSet<>();

    /**
     * Volatile because the async lag task writes it and the event handler reads it on another
     * thread.
     */
    private volatile boolean lagModeActive = false;

    private EntitySkipRules skipRules;

    public BreedingThrottlerModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Breeding Throttler"; }

    @Override
    protected void onEnable() throws Exception {
        // Config is read before registering the listener, so the handler never runs with skipRules
        // still null.
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startTasks();
    }

    @Override
    public void reload() {
        // Tasks are stopped before reading and started after it, so a change to lag_aware.enabled
        // adds or drops the lag task; readConfig also clears lag mode until the next check runs.
        stopTasks();
        readConfig();
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        HandlerList.unregisterAll(this);
        stopTasks();
        worldCounts.clear();
    }

    private void startTasks() {
        // Per-tick reset.
        tickResetTask = plugin.scheduler().repeatGlobal(1L, 1L, new Runnable() {
            @Override public void run() { worldCounts.clear(); }
        });

        if (lagAware) {
            // Runs after a delay of 100 and then every 100; when lagAware is off this task is not
            // created, and lagModeActive stays false as readConfig left it.
            lagCheckTask = plugin.scheduler().repeatAsync(100L, 100L, new Runnable() {
                @Override public void run() { checkLag(); }
            });
        }
    }

    private void stopTasks() {
        if (tickResetTask != null) { tickResetTask.cancel(); tickResetTask = null; }
        if (lagCheckTask != null) { lagCheckTask.cancel(); lagCheckTask = null; }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBreed(EntityBreedEvent event) {
        // Only the mother entity is tested against the skip rules and, below, against claim and
        // world checks.
        if (skipRules != null && skipRules.shouldSkip(event.getMother())) return;

        // Lowercased so it matches disabledWorlds, which readConfig also stores in lowercase.
        String world = event.getMother().getWorld().getName().toLowerCase();
        if (disabledWorlds.contains(world)) return;

        // Each integration is queried in its own try block, so a missing or failing integration
        // drops only that exemption. The first one that reports a claim returns early, and the
        // breed is then neither counted nor cancelled.
        if (skipInClaims && plugin.integrationManager() != null) {
            Location loc = event.getMother().getLocation();
            try {
                LandsIntegration lands = plugin.integrationManager().as("lands", LandsIntegration.class);
                if (lands != null && lands.isModuleEnabled(ID) && lands.isInsideClaim(loc)) return;
            } catch (Throwable ignored) {}
            try {
                GriefPreventionIntegration gp = plugin.integrationManager().as("griefprevention", GriefPreventionIntegration.class);
                if (gp != null && gp.isModuleEnabled(ID) && gp.isInsideClaim(loc)) return;
            } catch (Throwable ignored) {}
            try {
                TownyIntegration towny = plugin.integrationManager().as("towny", TownyIntegration.class);
                if (towny != null && towny.isModuleEnabled(ID) && towny.isInsideClaim(loc)) return;
            } catch (Throwable ignored) {}
            try {
                GriefDefenderIntegration gd = plugin.integrationManager().as("griefdefender", GriefDefenderIntegration.class);
                if (gd != null && gd.isModuleEnabled(ID) && gd.isInsideClaim(loc)) return;
            } catch (Throwable ignored) {}
            // Skyblock islands are exempt as well.
            try {
                BentoBoxIntegration bb = plugin.integrationManager().as("bentobox", BentoBoxIntegration.class);
                if (bb != null && bb.isModuleEnabled(ID) && bb.isOnIsland(loc)) return;
            } catch (Throwable ignored) {}
            try {
                SuperiorSkyblock2Integration ss2 = plugin.integrationManager().as("superiorskyblock2", SuperiorSkyblock2Integration.class);
                if (ss2 != null && ss2.isModuleEnabled(ID) && ss2.isOnIsland(loc)) return;
            } catch (Throwable ignored) {}
        }

        if (skipInResourceWorlds && plugin.integrationManager() != null) {
            try {
                ResourceWorldIntegration rw = plugin.integrationManager().as("resourceworld", ResourceWorldIntegration.class);
                if (rw != null && rw.isModuleEnabled(ID) && rw.isResourceWorld(event.getMother().getWorld())) return;
            } catch (Throwable ignored) {}
        }

        // With the defaults 10 and 3, the 11th breed in a world within one period is cancelled in
        // normal mode, and the 4th under lag mode.
        int cap = lagModeActive ? lagMaxPerWorldPerTick : maxPerWorldPerTick;
        AtomicInteger counter = worldCounts.get(world);
        // putIfAbsent makes concurrent first breeds in a world share one counter instead of each
        // keeping its own.
        if (counter == null) {
            AtomicInteger fresh = new AtomicInteger(0);
            AtomicInteger existing = worldCounts.putIfAbsent(world, fresh);
            counter = existing != null ? existing : fresh;
        }

        // The counter still increases on rejected breeds, so every breed after the cap in the same
        // period is cancelled; events already cancelled never reach here because ignoreCancelled
        // is set.
        if (counter.incrementAndGet() > cap) {
            event.setCancelled(true);
            breedingCancelled.incrementAndGet();
        }
    }

    /**
     * Running total for the module's lifetime; neither reload nor onDisable resets it.
     */
    private final AtomicLong breedingCancelled = new AtomicLong(0);

    public long breedingCancelled() { return breedingCancelled.get(); }

    private void checkLag() {
        PerformanceMonitorModule monitor = monitor();
        if (monitor == null) { lagModeActive = false; return; }
        // A 1m TPS of 15.9 against the default threshold 16.0 turns lag mode on, and 16.0 or
        // higher turns it off.
        lagModeActive = monitor.snapshot().tps1m < lagTpsThreshold;
    }

    private PerformanceMonitorModule monitor() {
        // Returns the monitor only when the registry entry under "monitor" is that type and
        // enabled; otherwise checkLag turns lag mode off.
        Object o = plugin.moduleManager().all().get("monitor");
        return (o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) o).isEnabled())
                ? (PerformanceMonitorModule) o : null;
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        maxPerWorldPerTick = v.positiveInt("max_per_world_per_tick",
                cfg.getInt("max_per_world_per_tick", 10), 10);

        lagAware = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold = cfg.getDouble("lag_aware.tps_threshold", 16.0);
        lagMaxPerWorldPerTick = v.positiveInt("lag_aware.max_per_world_per_tick",
                cfg.getInt("lag_aware.max_per_world_per_tick", 3), 3);

        skipInClaims = cfg.getBoolean("integration_hooks.skip_in_claims", true);
        skipInResourceWorlds = cfg.getBoolean("integration_hooks.skip_in_resource_worlds", false);

        disabledWorlds.clear();
        List<String> worlds = cfg.getStringList("disabled_worlds");
        // Null entries are skipped, and the list is cleared first so worlds removed from config
        // stop being exempt after a reload.
        for (String w : worlds) if (w != null) disabledWorlds.add(w.toLowerCase());

        // A new skip-rule object is built on each read from the "skip" section and replaces the
        // old one.
        skipRules = new EntitySkipRules(plugin);
        skipRules.readFrom(cfg.getConfigurationSection("skip"));

        lagModeActive = false;
    }
}
