/*
 * Throttles the AI of living non-player mobs by their distance to the nearest player in the same
 * world. A repeating global sweep gathers every loaded chunk near each player and sorts each mob
 * into a band: full AI, reduced AI (on one sweep in four), AI off, or beyond range (AI back on).
 * Mobs whose AI this module turned off are tracked in aiDisabledRefs; the sweep's cleanup pass,
 * the reduced-band toggle and onDisable all rely on that map to undo only their own changes. A
 * chunk-crossing move handler re-enables mobs near a player before the next sweep, and an optional
 * lag check every 200 ticks scales all ranges by the monitor module's one-minute TPS. readConfig
 * must run before startTasks, because the sweep period and the lag-check switch come from it.
 */
package dev.belrirex.performancex.modules.mobaithrottler;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.module.EntitySkipRules;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.mobaithrottler.commands.MobAiSubcommand;
import dev.belrirex.performancex.modules.mobclear.MobFamily;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

/**
 * Disables or slows the AI of mobs based on their distance to the nearest player.
 * Ranges can be shrunk while the server is lagging.
 */
public final class MobAiThrottlerModule extends AbstractModule implements Listener {

    /**
     * Returned by id() and also used as the key for this module's config file.
     */
    public static final String ID = "mob-ai-throttler";

    private int fullAiRange = 32;
    private int reducedAiRange = 48;
    private int noAiRange = 64;
    /**
     * Keys are lowercased per_family section names, matched against lowercased MobFamily names or
     * the special "villager" key; each value is {full, reduced, noAi} in blocks, rebuilt on every
     * readConfig.
     */
    private final java.util.Map<String, int[]> familyRanges = new java.util.HashMap<>();
    private boolean skipBoss = true;
    private EntitySkipRules skipRules;
    private boolean lagAwareEnabled = true;
    private double lagTpsThreshold = 16.0;
    private double lagRangeMultiplier = 0.6;
    /**
     * Written by checkLag, shrinkRanges and restoreRanges; volatile so a sweep running on another
     * thread sees the latest value.
     */
    private volatile double activeMultiplier = 1.0;
    /**
     * Also sets the chunk-crossing cooldown: the default of 40 ticks gives 40 * 50 / 2 = 1000 ms.
     */
    private long sweepIntervalTicks = 40L;
    private final java.util.Set<String> disabledWorlds = new java.util.HashSet<>();
    private TaskHandle sweepTask;
    private TaskHandle lagCheckTask;
    /**
     * A key here means this module switched that mob's AI off; setMobAi is the only place entries
     * are added. Weak references do not keep unloaded or dead entities reachable.
     */
    private final java.util.concurrent.ConcurrentHashMap<java.util.UUID, java.lang.ref.WeakReference<org.bukkit.entity.LivingEntity>> aiDisabledRefs = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Per-mob counter in the range 0..3 that drives the one-in-four AI toggle for the reduced
     * band.
     */
    private final java.util.concurrent.ConcurrentHashMap<java.util.UUID, Integer> reducedAiState = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Overwritten at the end of each sweep; volatile so readers on other threads see complete
     * values.
     */
    private volatile int lastFullAiCount;
    private volatile int lastReducedAiCount;
    private volatile int lastNoAiCount;

    public MobAiThrottlerModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String displayName() {
        return "Mob AI Throttler";
    }

    @Override
    protected void onEnable() throws Exception {
        // Config is read first so that startTasks uses the configured interval and lag-aware
        // switch.
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startTasks();
        // Without a root command the subcommand is simply not registered.
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new MobAiSubcommand(plugin));
        }
    }

    @Override
    public void reload() {
        // Captured before readConfig overwrites it: if lag awareness was just turned off, no lag
        // task will ever reset the multiplier, so it is forced back to 1.0.
        boolean wasLagAware = lagAwareEnabled;
        // Tasks are cancelled and restarted so a changed sweep interval or lag switch takes
        // effect.
        stopTasks();
        readConfig();
        if (wasLagAware && !lagAwareEnabled) activeMultiplier = 1.0;
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        // The listener goes first so that no new evaluations are scheduled; restoreAllAi then
        // turns AI back on for every still-valid tracked mob.
        HandlerList.unregisterAll(this);
        stopTasks();
        restoreAllAi();
        // Failures while removing the subcommand are swallowed so disabling still finishes.
        try {
            if (plugin.rootCommand() != null) plugin.rootCommand().unregister("mobai");
        } catch (Throwable ignored) {}
    }

    /**
     * While lag awareness is on, the next checkLag overwrites whatever this sets.
     */
    public void shrinkRanges() {
        this.activeMultiplier = lagRangeMultiplier;
    }

    public void restoreRanges() {
        this.activeMultiplier = 1.0;
    }

    /** Count of mobs given full AI on the last sweep. */
    public int lastFullAiCount() { return lastFullAiCount; }
    /** Count of mobs given reduced AI on the last sweep. */
    public int lastReducedAiCount() { return lastReducedAiCount; }
    /** Count of mobs with AI disabled on the last sweep. */
    public int lastNoAiCount() { return lastNoAiCount; }

    // Last chunk-crossing evaluation time per player; cleared on disable.
    private final java.util.concurrent.ConcurrentHashMap<java.util.UUID, Long> lastPlayerEvalMs = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * MONITOR priority with ignoreCancelled means this only reacts to moves that other handlers
     * let through.
     */
    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerMove(org.bukkit.event.player.PlayerMoveEvent e) {
        // Immediate activation on chunk change — bypasses the sweep interval so mobs activate
        // as soon as a player arrives instead of waiting up to a full interval for the next sweep.
        org.bukkit.Location from = e.getFrom();
        org.bukkit.Location to = e.getTo();
        // A null destination cannot be evaluated, so the move is ignored.
        if (to == null) return;
        // Same chunk — nothing to do
        if ((from.getBlockX() >> 4) == (to.getBlockX() >> 4)
                && (from.getBlockZ() >> 4) == (to.getBlockZ() >> 4)) return;

        org.bukkit.entity.Player player = e.getPlayer();
        long now = System.currentTimeMillis();
        Long last = lastPlayerEvalMs.get(player.getUniqueId());
        // Cooldown is half the sweep period in milliseconds (ticks * 50 ms), limiting each player
        // to one eager evaluation per half interval.
        long cooldownMs = (sweepIntervalTicks * 50L) / 2;
        if (last != null && now - last < cooldownMs) return;
        // The timestamp is stored before the task runs, so moves that arrive while it is still
        // pending are also throttled.
        lastPlayerEvalMs.put(player.getUniqueId(), now);

        // The event's Location is mutable, so a clone fixes the destination for the deferred task,
        // which is scheduled at that location's region.
        final org.bukkit.Location loc = to.clone();
        plugin.scheduler().runAtRegion(loc, new Runnable() {
            @Override public void run() { evaluateNearPlayer(player, loc); }
        });
    }

    private void startTasks() {
        // The first run is delayed by one full interval.
        sweepTask = plugin.scheduler().repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, new Runnable() {
            @Override public void run() { sweep(); }
        });
        if (lagAwareEnabled) {
            // Runs every 200 ticks, about every 10 seconds at the nominal 20 ticks per second.
            lagCheckTask = plugin.scheduler().repeatGlobal(200L, 200L, new Runnable() {
                @Override public void run() { checkLag(); }
            });
        }
    }

    private void stopTasks() {
        // Handles are nulled after cancelling, so a second call does nothing.
        if (sweepTask != null) { sweepTask.cancel(); sweepTask = null; }
        if (lagCheckTask != null) { lagCheckTask.cancel(); lagCheckTask = null; }
    }

    /** Periodic sweep: for every loaded world, find mobs near any player. */
    private void sweep() {
        int fullCount   = 0;
        int reducedCount = 0;
        int noAiCount   = 0;
        // Read once so that every mob in this sweep is judged with the same multiplier.
        final double mult = this.activeMultiplier;

        // Track every mob ID touched this sweep so the cleanup pass can restore
        // only mobs that were completely untouched (player teleported away, world
        // unloaded, etc.).
        java.util.Set<java.util.UUID> seenThisSweep = new java.util.HashSet<>();

        for (World w : Bukkit.getWorlds()) {
            // disabledWorlds holds lowercase names, so matching is case-insensitive.
            if (disabledWorlds.contains(w.getName().toLowerCase())) continue;
            List<Player> players = w.getPlayers();
            // Mobs in worlds without players are never marked as seen, so the cleanup pass
            // restores any of them this module disabled.
            if (players.isEmpty()) continue;

            // Snapshot player locations once per world so the entity loop reuses them.
            List<Location> playerLocs = new ArrayList<>(players.size());
            for (Player p : players) playerLocs.add(p.getLocation());

            // Chunk set: every chunk within noAiRange × multiplier of any
            // player, deduplicated by a long key so chunks shared between players
            // are only iterated once.
            int chunkRadius = (int) Math.ceil((noAiRange * mult) / 16.0) + 1;
            // The chunk radius adds one extra chunk of margin: noAiRange 64 at multiplier 1.0
            // gives ceil(4) + 1 = 5, an 11 by 11 chunk area per player; at 0.6 it gives ceil(2.4)
            // + 1 = 4.
            java.util.Set<Long> visitedChunks = new java.util.HashSet<>();

            for (Player p : players) {
                int pcx = p.getLocation().getBlockX() >> 4;
                int pcz = p.getLocation().getBlockZ() >> 4;
                for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
                    for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
                        int cx = pcx + dx;
                        int cz = pcz + dz;
                        // cx goes in the high 32 bits and cz in the low 32; the mask stops a
                        // negative cz from sign-extending over cx (cx=1, cz=-1 gives
                        // 0x00000001FFFFFFFF).
                        long chunkKey = (((long) cx) << 32) | (cz & 0xFFFFFFFFL);
                        // The chunk is marked before the load check, so an unloaded chunk shared
                        // by several players is also tested only once.
                        if (!visitedChunks.add(chunkKey)) continue;
                        if (!w.isChunkLoaded(cx, cz)) continue;
                        for (org.bukkit.entity.Entity e : plugin.nmsAdapter().entitiesInChunk(w.getChunkAt(cx, cz))) {
                            if (!(e instanceof org.bukkit.entity.LivingEntity)) continue;
                            if (e instanceof org.bukkit.entity.Player) continue;
                            org.bukkit.entity.LivingEntity mob = (org.bukkit.entity.LivingEntity) e;
                            // Skipped mobs are not added to seenThisSweep, so if this module had
                            // disabled one, cleanup turns its AI back on.
                            if (shouldSkip(mob)) continue;

                            java.util.UUID id = mob.getUniqueId();
                            // Each mob is handled at most once per sweep, so its reduced-AI
                            // counter advances by one step at most.
                            if (!seenThisSweep.add(id)) continue;

                            int[] ranges = getRanges(mob, mult);
                            // Distance is measured in 3D, so height difference counts toward every
                            // band.
                            double nearestSq = nearestPlayerDistSq(mob.getLocation(), playerLocs);
                            // Squared distances avoid a square root; the cast to double prevents
                            // int overflow in the product.
                            double fullSq    = (double) ranges[0] * ranges[0];
                            double reducedSq = (double) ranges[1] * ranges[1];
                            double noAiSq    = (double) ranges[2] * ranges[2];

                            if (nearestSq <= fullSq) {
                                setMobAi(mob, true);
                                fullCount++;
                            } else if (nearestSq <= reducedSq) {
                                int state = reducedAiState.getOrDefault(id, 0);
                                // The counter cycles 1, 2, 3, 0 and AI is on only at 0: three
                                // sweeps off, then one on. Re-enabling removes the entry, which
                                // resets the counter to the same 0.
                                state = (state + 1) & 3;
                                reducedAiState.put(id, state);
                                setMobAi(mob, state == 0);
                                reducedCount++;
                            } else if (nearestSq <= noAiSq) {
                                setMobAi(mob, false);
                                noAiCount++;
                            } else {
                                // Mobs beyond noAi range get AI back and are not included in any
                                // count.
                                setMobAi(mob, true);
                            }
                        }
                    }
                }
            }
        }

        // Cleanup only mobs NOT visited by ANY world this sweep — calling
        // setMobAi(mob, true) on a mob that a different world just touched
        // would clobber its reduced-AI decision.
        java.util.Iterator<java.util.Map.Entry<java.util.UUID, java.lang.ref.WeakReference<LivingEntity>>> it =
                aiDisabledRefs.entrySet().iterator();
        // Any tracked mob not seen this sweep (out of range, in a disabled or playerless world, in
        // an unloaded chunk, or now skipped) is restored; entries whose mob was collected or is
        // invalid are just dropped.
        while (it.hasNext()) {
            java.util.Map.Entry<java.util.UUID, java.lang.ref.WeakReference<LivingEntity>> entry = it.next();
            java.util.UUID id = entry.getKey();
            if (seenThisSweep.contains(id)) continue;
            LivingEntity mob = entry.getValue().get();
            if (mob != null && mob.isValid()) {
                // setNoAi is called directly, because the entry is removed through the iterator
                // instead of through setMobAi.
                try { plugin.nmsAdapter().setNoAi(mob, false); } catch (Throwable ignored) {}
            }
            reducedAiState.remove(id);
            it.remove();
        }

        // Published only after cleanup, so readers never see a partial sweep's totals.
        lastFullAiCount   = fullCount;
        lastReducedAiCount = reducedCount;
        lastNoAiCount     = noAiCount;
    }

    /** Eager evaluation for a single player on chunk crossing — orthogonal to the periodic sweep. */
    private void evaluateNearPlayer(Player player, Location loc) {
        // This pass only ever turns AI on within the full range of this one player; reduced and
        // no-AI decisions are left to the sweep.
        double mult = this.activeMultiplier;
        World w = loc.getWorld();
        // Without a world there are no chunks to scan.
        if (w == null || disabledWorlds.contains(w.getName().toLowerCase())) return;
        int chunkX = loc.getBlockX() >> 4;
        int chunkZ = loc.getBlockZ() >> 4;
        int chunkRadius = (int) Math.ceil((noAiRange * mult) / 16.0) + 1;

        for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
            for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
                int cx = chunkX + dx;
                int cz = chunkZ + dz;
                if (!w.isChunkLoaded(cx, cz)) continue;
                for (org.bukkit.entity.Entity e : plugin.nmsAdapter().entitiesInChunk(w.getChunkAt(cx, cz))) {
                    if (!(e instanceof org.bukkit.entity.LivingEntity)) continue;
                    if (e instanceof org.bukkit.entity.Player) continue;
                    org.bukkit.entity.LivingEntity mob = (org.bukkit.entity.LivingEntity) e;
                    if (shouldSkip(mob)) continue;

                    int[] ranges = getRanges(mob, mult);
                    double fullSq = (double) ranges[0] * ranges[0];
                    double distSq = distanceSq(loc, mob.getLocation());
                    if (distSq <= fullSq) setMobAi(mob, true);
                }
            }
        }
    }

    private void checkLag() {
        PerformanceMonitorModule monitor = monitor();
        if (monitor == null) return;
        double tps = monitor.snapshot().tps1m;
        // Shrink ranges while TPS is below the threshold, restore them otherwise.
        this.activeMultiplier = tps < lagTpsThreshold ? lagRangeMultiplier : 1.0;
    }

    private void restoreAllAi() {
        for (java.util.Map.Entry<java.util.UUID, java.lang.ref.WeakReference<LivingEntity>> entry : aiDisabledRefs.entrySet()) {
            LivingEntity mob = entry.getValue().get();
            if (mob != null && mob.isValid()) {
                try { plugin.nmsAdapter().setNoAi(mob, false); } catch (Throwable ignored) {}
            }
        }
        aiDisabledRefs.clear();
        reducedAiState.clear();
        lastPlayerEvalMs.clear();
    }

    private boolean shouldSkip(Entity e) {
        // Null and invalid entities are always skipped.
        if (e == null || !e.isValid()) return true;
        if (skipBoss) {
            // Bosses are checked by class first, then by type name.
            if (e instanceof org.bukkit.entity.Wither || e instanceof org.bukkit.entity.EnderDragon) return true;
            // Fall back to the type name for bosses not matched by class.
            String typeName = e.getType().name();
            if ("WITHER".equals(typeName) || "ENDER_DRAGON".equals(typeName)) return true;
        }
        // skipRules is null until readConfig runs; until then only the boss rule applies.
        return skipRules != null && skipRules.shouldSkip(e);
    }

    private int[] getRanges(Entity mob, double mult) {
        MobFamily fam = MobFamily.classify(mob);
        // A family override replaces all three global ranges together.
        int[] override = familyRanges.get(fam.name().toLowerCase());
        int full;
        int reduced;
        int noAi;
        if (override != null) {
            full    = override[0];
            reduced = override[1];
            noAi    = override[2];
        } else {
            full    = fullAiRange;
            reduced = reducedAiRange;
            noAi    = noAiRange;
        }
        // An entry named "villager" wins over the mob's family range for villagers.
        if ("VILLAGER".equals(mob.getType().name())) {
            int[] v = familyRanges.get("villager");
            if (v != null) {
                full = v[0]; reduced = v[1]; noAi = v[2];
            }
        }
        // Scaling truncates and keeps each range at least 1: at 0.6, 32/48/64 becomes 19/28/38.
        if (mult != 1.0) {
            full    = Math.max(1, (int) (full    * mult));
            reduced = Math.max(1, (int) (reduced * mult));
            noAi    = Math.max(1, (int) (noAi    * mult));
        }
        return new int[]{ full, reduced, noAi };
    }

    private void setMobAi(LivingEntity mob, boolean enabled) {
        java.util.UUID id = mob.getUniqueId();
        // Only changes of state reach the adapter; a mob whose AI was turned off by something else
        // is never re-enabled here, because it is not in the map.
        boolean currentlyDisabled = aiDisabledRefs.containsKey(id);
        if (!enabled && !currentlyDisabled) {
            // Adapter errors are swallowed, but the mob is still recorded as disabled.
            try { plugin.nmsAdapter().setNoAi(mob, true); } catch (Throwable ignored) {}
            aiDisabledRefs.put(id, new java.lang.ref.WeakReference<>(mob));
        } else if (enabled && currentlyDisabled) {
            try { plugin.nmsAdapter().setNoAi(mob, false); } catch (Throwable ignored) {}
            aiDisabledRefs.remove(id);
            reducedAiState.remove(id);
        }
    }

    /** @param playerLocs pre-collected player locations for this world (single
     *                    getLocation() snapshot per player, reused across mobs). */
    private static double nearestPlayerDistSq(Location mobLoc, List<Location> playerLocs) {
        // With no players the result stays at Double.MAX_VALUE, which lands beyond every range.
        double nearest = Double.MAX_VALUE;
        double mx = mobLoc.getX(), my = mobLoc.getY(), mz = mobLoc.getZ();
        for (int i = 0, n = playerLocs.size(); i < n; i++) {
            Location p = playerLocs.get(i);
            double dx = p.getX() - mx;
            double dy = p.getY() - my;
            double dz = p.getZ() - mz;
            double d = dx * dx + dy * dy + dz * dz;
            if (d < nearest) nearest = d;
        }
        return nearest;
    }

    private static double distanceSq(Location a, Location b) {
        double dx = a.getX() - b.getX();
        double dy = a.getY() - b.getY();
        double dz = a.getZ() - b.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    private PerformanceMonitorModule monitor() {
        // Returns null unless a module registered as "monitor" is present and enabled.
        Object o = plugin.moduleManager().all().get("monitor");
        return (o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) o).isEnabled())
                ? (PerformanceMonitorModule) o : null;
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator cv = new ConfigValidator(plugin.getLogger(), ID);

        // If the section is missing, the previous values stay: the field defaults at first, the
        // last config after a reload.
        ConfigurationSection ranges = cfg.getConfigurationSection("activation_ranges");
        if (ranges != null) {
            fullAiRange    = cv.positiveInt("activation_ranges.full_ai",    ranges.getInt("full_ai",    32), 32);
            reducedAiRange = cv.positiveInt("activation_ranges.reduced_ai", ranges.getInt("reduced_ai", 48), 48);
            noAiRange      = cv.positiveInt("activation_ranges.no_ai",      ranges.getInt("no_ai",      64), 64);
        }

        familyRanges.clear();
        ConfigurationSection perFamily = cfg.getConfigurationSection("per_family");
        if (perFamily != null) {
            for (String key : perFamily.getKeys(false)) {
                ConfigurationSection fs = perFamily.getConfigurationSection(key);
                if (fs == null) continue;
                // Missing per-family values fall back to the global ranges just read, so this must
                // come after activation_ranges.
                int fFull    = cv.positiveInt("per_family." + key + ".full_ai",    fs.getInt("full_ai",    fullAiRange),    fullAiRange);
                int fReduced = cv.positiveInt("per_family." + key + ".reduced_ai", fs.getInt("reduced_ai", reducedAiRange), reducedAiRange);
                int fNoAi    = cv.positiveInt("per_family." + key + ".no_ai",      fs.getInt("no_ai",      noAiRange),      noAiRange);
                familyRanges.put(key.toLowerCase(), new int[]{fFull, fReduced, fNoAi});
            }
        }

        ConfigurationSection skip = cfg.getConfigurationSection("skip");
        // A missing skip section keeps bosses skipped.
        skipBoss = skip == null || skip.getBoolean("boss", true);
        skipRules = new EntitySkipRules(plugin);
        skipRules.readFrom(skip);

        ConfigurationSection lag = cfg.getConfigurationSection("lag_aware");
        // If the lag_aware section is missing, the earlier lag settings remain in effect.
        if (lag != null) {
            lagAwareEnabled   = lag.getBoolean("enabled", true);
            lagTpsThreshold   = cv.positiveDouble("lag_aware.tps_threshold",   lag.getDouble("tps_threshold",   16.0), 16.0);
            lagRangeMultiplier = cv.fraction("lag_aware.range_multiplier", lag.getDouble("range_multiplier", 0.6));
        }

        // Both the sweep period and the move-evaluation cooldown come from this value.
        sweepIntervalTicks = cv.positiveLong("sweep_interval_ticks", cfg.getLong("sweep_interval_ticks", 40L), 10L);

        disabledWorlds.clear();
        // Null entries are dropped and names are lowercased to match the lookups in sweep and
        // evaluateNearPlayer.
        for (String w : cfg.getStringList("disabled_worlds")) if (w != null) disabledWorlds.add(w.toLowerCase());
    }

}
