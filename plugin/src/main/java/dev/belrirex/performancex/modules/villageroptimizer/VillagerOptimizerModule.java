/*
 * Caps and throttles villagers per world. A repeating global sweep counts the villagers in each
 * enabled world, schedules removal of any above the world cap, and turns AI on or off by 3D
 * squared distance to the nearest online player. The event handlers cancel new trades once a
 * villager reaches its recipe cap, and cancel breeding when the last sweep's count reached the
 * world cap. An optional second task reads the monitor's one-minute TPS and shrinks both AI ranges
 * while the server lags. readConfig must run before startTasks, and reload and disable stop the
 * tasks before restoring AI.
 */
package dev.belrirex.performancex.modules.villageroptimizer;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.module.EntitySkipRules;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;

public final class VillagerOptimizerModule extends AbstractModule implements Listener {

    public static final String ID = "villager-optimizer";

    // Config fields
    private int capPerWorld;
    private boolean removeOldest;
    private boolean aiThrottleEnabled;
    private int aiRange;
    private int noAiRange;
    private long sweepIntervalTicks;
    private boolean tradeLimiterEnabled;
    private int maxTradesPerVillager;
    private boolean breedingLimiterEnabled;
    private EntitySkipRules skipRules;
    /**
     * Replaced as a whole map by readConfig, never edited in place, so the trade handler always
     * reads one complete set. Keys are upper-cased profession names that override
     * maxTradesPerVillager.
     */
    private volatile Map<String, Integer> perProfessionCaps = new HashMap<String, Integer>();
    private boolean lagAwareEnabled;
    private double lagTpsThreshold;
    private double lagNoAiMultiplier;
    /**
     * Holds lower-cased world names. Every check lower-cases the live world name before the
     * lookup, so matching ignores case.
     */
    private final Set<String> disabledWorlds = ConcurrentHashMap.newKeySet();

    // Scheduler handles
    private TaskHandle sweepTask;
    private TaskHandle lagCheckTask;

    /**
     * Either 1.0 or lagNoAiMultiplier. checkLag writes it and each sweep reads it once, so one
     * sweep uses a single value throughout.
     */
    private volatile double activeLagMultiplier = 1.0;
    private final AtomicLong totalOptimized = new AtomicLong(0L);
    /**
     * Stores the villager total per lower-cased world as counted at the start of the last sweep,
     * before excess removal. A world has no entry until its first sweep, so breeding there is
     * never blocked before then.
     */
    private final ConcurrentHashMap<String, Integer> worldVillagerCounts = new ConcurrentHashMap<String, Integer>();

    public VillagerOptimizerModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Villager Optimizer"; }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startTasks();
    }

    @Override
    public void reload() {
        // Cancel existing sweep/lag tasks and restart with fresh config
        stopTasks();
        // restoreAll runs before readConfig, so it still uses the old skip rules: villagers those
        // rules protected keep whatever AI state they had.
        restoreAll();
        readConfig();
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        HandlerList.unregisterAll(this);
        stopTasks();
        // Wake all villagers the sweep may have changed on disable - no disabled-world check here
        restoreAll();
    }

    // -------------------------------------------------------------------------
    // Event handlers
    // -------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onVillagerAcquireTrade(VillagerAcquireTradeEvent event) {
        if (!tradeLimiterEnabled) return;
        org.bukkit.entity.AbstractVillager entity = event.getEntity();
        if (!(entity instanceof Villager)) return;
        Villager v = (Villager) entity;
        if (disabledWorlds.contains(v.getWorld().getName().toLowerCase())) return;

        int cap = maxTradesPerVillager;
        // A per-profession entry replaces the global cap even when it is higher. A non-numeric
        // entry is read by getInt as 0, and since any recipe count is at least 0, that cancels
        // every new trade for that profession.
        if (!perProfessionCaps.isEmpty()) {
            String profession = v.getProfession().name();
            Integer profCap = perProfessionCaps.get(profession);
            if (profCap != null) {
                cap = profCap;
            }
        }
        // Cancel if villager already has cap or more recipes
        if (v.getRecipeCount() >= cap) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onVillagerBreed(EntityBreedEvent event) {
        if (!breedingLimiterEnabled) return;
        Entity raw = event.getEntity();
        if (!(raw instanceof Villager)) return;
        Villager v = (Villager) raw;
        if (disabledWorlds.contains(v.getWorld().getName().toLowerCase())) return;
        // The count can be up to one sweep interval old. With a cap of 500 and 500 villagers
        // counted last sweep, breeding is cancelled even if some have since died or been removed.
        Integer cached = worldVillagerCounts.get(v.getWorld().getName().toLowerCase());
        if (capPerWorld > 0 && cached != null && cached >= capPerWorld) {
            event.setCancelled(true);
        }
    }

    // -------------------------------------------------------------------------
    // Scheduler tasks
    // -------------------------------------------------------------------------

    private void startTasks() {
        // The first sweep runs after one full interval (60 ticks by default), then repeats at that
        // interval.
        sweepTask = plugin.scheduler().repeatGlobal(
            sweepIntervalTicks, sweepIntervalTicks,
            new Runnable() { @Override public void run() { sweep(); } }
        );
        if (lagAwareEnabled) {
            // Samples TPS every 200 ticks, so a change in lag reaches the sweep ranges within
            // about ten seconds plus one sweep interval.
            lagCheckTask = plugin.scheduler().repeatGlobal(
                200L, 200L,
                new Runnable() { @Override public void run() { checkLag(); } }
            );
        } else {
            // Resets the multiplier when lag mode is off, so a reload that disables it does not
            // leave ranges shrunk by the last check of the old task.
            activeLagMultiplier = 1.0;
        }
    }

    private void stopTasks() {
        // Nulling the handles makes a second call harmless, since reload and onDisable both call
        // this.
        if (sweepTask != null) { sweepTask.cancel(); sweepTask = null; }
        if (lagCheckTask != null) { lagCheckTask.cancel(); lagCheckTask = null; }
    }

    // -------------------------------------------------------------------------
    // Sweep logic - runs on global region thread
    // -------------------------------------------------------------------------

    private void sweep() {
        // Player locations are copied once per sweep and reused for every villager in every world.
        List<Player> online = new ArrayList<Player>(Bukkit.getOnlinePlayers());
        List<org.bukkit.Location> playerLocs = new ArrayList<org.bukkit.Location>(online.size());
        for (Player p : online) playerLocs.add(p.getLocation());

        double mult = activeLagMultiplier;
        // Ranges are squared so distances can be compared without square roots. With noAiRange 80
        // and multiplier 0.7 the range is 56 blocks, giving 3136; aiRange 48 becomes 33.6, giving
        // 1128.96.
        double effectiveNoAiSq = noAiRange * mult * (noAiRange * mult);
        double effectiveAiSq = aiRange * mult * (aiRange * mult);

        for (World w : Bukkit.getWorlds()) {
            if (disabledWorlds.contains(w.getName().toLowerCase())) continue;

            // Collect villagers in world
            List<Villager> villagers = getVillagers(w);
            worldVillagerCounts.put(w.getName().toLowerCase(), villagers.size());

            // Remove excess villagers above cap
            if (capPerWorld > 0 && villagers.size() > capPerWorld) {
                // The removal victims stay in the list. Removal runs later on each entity's
                // thread, so the AI loop below may still change them this sweep.
                int excess = villagers.size() - capPerWorld;
                removeExcess(villagers, excess);
            }

            // AI throttle using 3D squared distance to the nearest player
            if (aiThrottleEnabled) {
                for (int i = 0; i < villagers.size(); i++) {
                    Villager v = villagers.get(i);
                    if (!v.isValid()) continue;
                    // Skipped villagers are left exactly as they are and never counted as
                    // optimized.
                    if (skipRules != null && skipRules.shouldSkip(v)) continue;

                    // With nobody online, every non-skipped villager loses AI, and these are not
                    // added to totalOptimized.
                    if (playerLocs.isEmpty()) {
                        setAi(v, false);
                        continue;
                    }

                    double dist = nearestPlayerDistSq(v.getLocation(), playerLocs);
                    // Between the two ranges neither branch runs, so a villager keeps its current
                    // state. This gap avoids toggling back and forth near one boundary.
                    if (dist <= effectiveAiSq) {
                        setAi(v, true);
                    } else if (dist > effectiveNoAiSq) {
                        setAi(v, false);
                        // Incremented on every sweep in which a villager is beyond the outer
                        // range, so one villager that stays out of range adds one per sweep.
                        totalOptimized.incrementAndGet();
                    }
                }
            }
        }
    }

    private void removeExcess(List<Villager> villagers, int count) {
        // Works on a copy so the caller's list, used afterwards for the AI pass, keeps its order.
        List<Villager> candidates = new ArrayList<Villager>(villagers);
        if (skipRules != null) {
            // Filter out skipped entities from removal candidates
            List<Villager> allowed = new ArrayList<Villager>();
            for (Villager v : candidates) {
                if (!skipRules.shouldSkip(v)) allowed.add(v);
            }
            candidates = allowed;
        }
        // If every villager is protected, nothing is removed, even though the world stays above
        // the cap.
        if (candidates.isEmpty()) return;

        // Sorts by ticks lived, highest first, so the longest-lived villagers go first. Without
        // remove_oldest, the order returned by getEntities is used.
        if (removeOldest) {
            Collections.sort(candidates, new Comparator<Villager>() {
                @Override
                public int compare(Villager a, Villager b) {
                    return Integer.compare(b.getTicksLived(), a.getTicksLived());
                }
            });
        }
        int removed = 0;
        for (int i = 0; i < candidates.size() && removed < count; i++) {
            final Villager target = candidates.get(i);
            // Villagers already invalid are skipped without using up the count, so the next
            // candidate is taken instead.
            if (!target.isValid()) continue;
            // Removal is scheduled on the entity's own thread
            plugin.scheduler().runAtEntity(target, new Runnable() {
                @Override public void run() {
                    try {
                        if (target.isValid()) target.remove();
                    } catch (Throwable ignored) {}
                }
            });
            // Counts scheduled removals, not confirmed ones.
            removed++;
        }
    }

    private void restoreAll() {
        for (World w : Bukkit.getWorlds()) {
            for (Entity e : w.getEntities()) {
                // Villagers the skip rules protect are never changed by the sweep, so they keep
                // their AI state.
                if (e instanceof Villager && (skipRules == null || !skipRules.shouldSkip(e))) setAi((Villager) e, true);
            }
        }
    }

    /**
     * Each call is wrapped separately, so a failure in one does not stop the other.
     */
    private void setAi(LivingEntity entity, boolean enabled) {
        try { entity.setAI(enabled); } catch (Throwable ignored) {}
        // setAware is looked up on the entity's own class; where it is missing, setAI acts alone.
        try { entity.getClass().getMethod("setAware", boolean.class).invoke(entity, enabled); } catch (Throwable ignored) {}
    }

    private void checkLag() {
        PerformanceMonitorModule monitor = monitor();
        // If the monitor module is missing or disabled, lag mode has no effect and full ranges
        // apply.
        if (monitor == null) { activeLagMultiplier = 1.0; return; }
        double tps = monitor.snapshot().tps1m;
        // For example, with the threshold at 16.0 a reading of 15.2 sets the multiplier to 0.7,
        // and the next reading at or above 16.0 restores 1.0.
        activeLagMultiplier = (tps < lagTpsThreshold) ? lagNoAiMultiplier : 1.0;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private static List<Villager> getVillagers(World world) {
        List<Villager> list = new ArrayList<Villager>();
        for (Entity e : world.getEntities()) {
            if (e instanceof Villager) list.add((Villager) e);
        }
        return list;
    }

    /**
     * Players in other worlds are ignored. If none share the villager's world, Double.MAX_VALUE is
     * returned, which is beyond any range, so that villager loses AI. A location with no world
     * compares against all players.
     */
    private static double nearestPlayerDistSq(org.bukkit.Location loc, List<org.bukkit.Location> playerLocs) {
        double nearest = Double.MAX_VALUE;
        World w = loc.getWorld();
        double lx = loc.getX(), ly = loc.getY(), lz = loc.getZ();
        int n = playerLocs.size();
        for (int i = 0; i < n; i++) {
            org.bukkit.Location p = playerLocs.get(i);
            if (w != null && !w.equals(p.getWorld())) continue;
            double dx = p.getX() - lx;
            double dy = p.getY() - ly;
            double dz = p.getZ() - lz;
            double d = dx * dx + dy * dy + dz * dz;
            if (d < nearest) nearest = d;
        }
        return nearest;
    }

    private PerformanceMonitorModule monitor() {
        // Returns null unless the "monitor" entry is an enabled PerformanceMonitorModule.
        Object o = plugin.moduleManager().all().get("monitor");
        return (o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) o).isEnabled())
            ? (PerformanceMonitorModule) o : null;
    }

    public long totalOptimized() { return totalOptimized.get(); }

    // -------------------------------------------------------------------------
    // Config
    // -------------------------------------------------------------------------

    private void readConfig() {
        // Each section falls back to the same defaults when it is absent, and ConfigValidator
        // falls back to them when a value fails its check.
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        ConfigurationSection caps = cfg.getConfigurationSection("caps");
        if (caps != null) {
            capPerWorld = v.positiveInt("caps.per_world", caps.getInt("per_world", 500), 500);
            removeOldest = caps.getBoolean("remove_oldest", true);
        } else {
            capPerWorld = 500; removeOldest = true;
        }

        ConfigurationSection ai = cfg.getConfigurationSection("ai_throttle");
        if (ai != null) {
            aiThrottleEnabled = ai.getBoolean("enabled", true);
            aiRange = v.positiveInt("ai_throttle.ai_range", ai.getInt("ai_range", 48), 48);
            noAiRange = v.positiveInt("ai_throttle.no_ai_range", ai.getInt("no_ai_range", 80), 80);
            // The long is cast to int before validation and then widened back into the long field.
            sweepIntervalTicks = v.positiveInt("ai_throttle.sweep_interval_ticks", (int) ai.getLong("sweep_interval_ticks", 60L), 60);
        } else {
            aiThrottleEnabled = true; aiRange = 48; noAiRange = 80; sweepIntervalTicks = 60L;
        }

        ConfigurationSection trades = cfg.getConfigurationSection("trade_limiter");
        if (trades != null) {
            tradeLimiterEnabled = trades.getBoolean("enabled", true);
            maxTradesPerVillager = v.positiveInt("trade_limiter.max_trades_per_villager", trades.getInt("max_trades_per_villager", 12), 12);
        } else {
            tradeLimiterEnabled = true; maxTradesPerVillager = 12;
        }

        breedingLimiterEnabled = cfg.getBoolean("breeding_limiter.enabled", true);

        // Skip rules are rebuilt on every read, so rule changes apply from the next sweep or
        // event.
        skipRules = new EntitySkipRules(plugin);
        skipRules.readFrom(cfg.getConfigurationSection("skip"));

        // Per-profession trade caps (e.g. trade_limiter.per_profession_caps.LIBRARIAN: 4)
        Map<String, Integer> newCaps = new HashMap<String, Integer>();
        ConfigurationSection ppSection = cfg.getConfigurationSection("trade_limiter.per_profession_caps");
        if (ppSection != null) {
            // Only direct children are read; keys are upper-cased to match profession names.
            for (String key : ppSection.getKeys(false)) {
                newCaps.put(key.toUpperCase(), ppSection.getInt(key));
            }
        }
        perProfessionCaps = newCaps;

        ConfigurationSection lag = cfg.getConfigurationSection("lag_aware");
        if (lag != null) {
            lagAwareEnabled = lag.getBoolean("enabled", true);
            lagTpsThreshold = v.positiveDouble("lag_aware.tps_threshold", lag.getDouble("tps_threshold", 16.0), 16.0);
            lagNoAiMultiplier = v.fraction("lag_aware.no_ai_range_multiplier", lag.getDouble("no_ai_range_multiplier", 0.70));
        } else {
            lagAwareEnabled = true; lagTpsThreshold = 16.0; lagNoAiMultiplier = 0.70;
        }

        Set<String> newWorlds = new HashSet<String>();
        for (String w : cfg.getStringList("disabled_worlds")) {
            if (w != null) newWorlds.add(w.toLowerCase());
        }
        // The set is updated in place rather than swapped, so concurrent readers see worlds that
        // stay disabled throughout the update.
        disabledWorlds.retainAll(newWorlds);
        disabledWorlds.addAll(newWorlds);
    }
}
