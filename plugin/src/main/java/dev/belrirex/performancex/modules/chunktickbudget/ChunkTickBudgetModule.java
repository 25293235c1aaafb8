/*
 * Runs two repeating global tasks that share volatile fields and two concurrent sets. The sweep
 * task takes the ten busiest chunks from the plugin's chunk entity index and keeps those at or
 * above the entity threshold, capped at max_frozen_chunks, as the hot set. It also drops dead
 * entities from the frozen set. The action task feeds the current MSPT into an adaptive threshold;
 * while that is active it turns off AI in hot chunks, and once MSPT falls below recovery_ms it
 * restores every tracked entity it can resolve.
 */
package dev.belrirex.performancex.modules.chunktickbudget;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.perf.AdaptiveThreshold;
import dev.belrirex.performancex.core.perf.TimedRunnable;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

/**
 * Disables the AI of living entities in the most entity-dense chunks while the
 * server's tick time stays above the configured budget, and restores it once
 * tick time drops below the recovery threshold.
 */
public final class ChunkTickBudgetModule extends AbstractModule {

    public static final String ID = "chunk-tick-budget";

    // Budget
    private double budgetMs;
    private double recoveryMs;
    private int    hotChunkThreshold;
    private int    maxFrozenChunks;
    private long   sweepIntervalTicks;
    private long   actionIntervalTicks;
    private Set<String> disabledWorlds;

    // State
    private volatile long[] hotChunks          = new long[0];
    /**
     * Both counts are written by the scheduled tasks and read through the getters; volatile makes
     * each write visible to reader threads.
     */
    private volatile int    frozenChunkCount;
    private volatile int    hotChunkCount;
    /**
     * UUIDs of entities whose AI this module turned off; thawAll works only from this set, so an
     * entity missing from it keeps its AI off.
     */
    private final Set<UUID> frozenEntities     = ConcurrentHashMap.newKeySet();
    /**
     * Packed keys of chunks where at least one entity was frozen; freeze skips them until thawAll
     * clears the set.
     */
    private final Set<Long> frozenChunkKeys    = ConcurrentHashMap.newKeySet();

    private AdaptiveThreshold threshold;
    private TaskHandle        sweepTask;
    private TaskHandle        actionTask;

    public ChunkTickBudgetModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id()          { return ID; }
    @Override public String displayName() { return "Chunk Tick Budget"; }

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        // AdaptiveThreshold activates on a low EMA, so it is fed negated MSPT: it activates once the
        // MSPT EMA exceeds the budget and clears below the budget minus 5 ms (40 ms gives 35).
        threshold = new AdaptiveThreshold(-budgetMs, -budgetMs + 5.0, 0.15);
        // Starting the EMA at 0, an MSPT of zero, means the average has to climb from no load past
        // the budget before the first freeze.
        threshold.setEma(0.0);

        // The sweep is wrapped in TimedRunnable with this module and the action task is not;
        // action, by default every 20 ticks against the sweep's 100, works off whatever hot set
        // the latest sweep published.
        sweepTask = plugin.scheduler().repeatGlobal(
            sweepIntervalTicks, sweepIntervalTicks,
            new TimedRunnable(this, new Runnable() {
                @Override public void run() { sweep(); }
            }));

        actionTask = plugin.scheduler().repeatGlobal(
            actionIntervalTicks, actionIntervalTicks,
            new Runnable() { @Override public void run() { action(); } });
    }

    @Override
    public void reload() {
        // Tasks are cancelled before rescheduling so the old repeats are not left running beside
        // the new ones; the threshold is rebuilt with its EMA reset, while already frozen entities
        // stay frozen and tracked.
        cancelTasks();
        readConfig();
        threshold = new AdaptiveThreshold(-budgetMs, -budgetMs + 5.0, 0.15);
        threshold.setEma(0.0);
        sweepTask = plugin.scheduler().repeatGlobal(
            sweepIntervalTicks, sweepIntervalTicks,
            new TimedRunnable(this, new Runnable() {
                @Override public void run() { sweep(); }
            }));
        actionTask = plugin.scheduler().repeatGlobal(
            actionIntervalTicks, actionIntervalTicks,
            new Runnable() { @Override public void run() { action(); } });
    }

    @Override
    protected void onDisable() throws Exception {
        // Cancelling first stops further action runs, which could otherwise freeze entities again
        // after thawAll.
        cancelTasks();
        // Thaws everything loaded, so no loaded tracked entity is left with its AI off after the
        // module stops.
        thawAll();
    }

    /** Returns a snapshot of the most-recently identified hot chunks as packed longs. */
    public long[] getHotChunks() {
        long[] snapshot = hotChunks;
        // The empty array is shared as is since it holds nothing to change; a non-empty one is
        // cloned so a caller cannot alter the array freeze reads.
        return snapshot.length == 0 ? snapshot : snapshot.clone();
    }

    public int getFrozenChunkCount() { return frozenChunkCount; }
    public int getHotChunkCount()    { return hotChunkCount;    }

    /**
     * The current MSPT as a percentage of budget_ms (read by the chunk_budget_usage placeholder).
     * It is not capped: 60 ms against a 40 ms budget gives 150.
     */
    public double getBudgetUsagePercent() {
        return getMspt() / budgetMs * 100.0;
    }

    // -----------------------------------------------------------------------
    // Sweep
    // -----------------------------------------------------------------------

    private void sweep() {
        // entry[0] is used as the packed chunk key and entry[1] is compared with
        // hot_chunk_threshold: with a threshold of 50, counts 80, 60 and 40 keep two keys.
        List<long[]> top = plugin.chunkEntityIndex().getHotChunks(10);
        List<Long> keys = new ArrayList<Long>();
        for (long[] entry : top) {
            if (entry[1] < hotChunkThreshold) continue;
            keys.add(entry[0]);
        }

        // The cap keeps the first keys in the index's order: five qualifying keys with
        // max_frozen_chunks 3 keep the first three.
        long[] arr = new long[Math.min(keys.size(), maxFrozenChunks)];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = keys.get(i);
        }
        // The array is filled before it is published through the volatile field and never changed
        // afterwards, so readers that copy the field to a local see a complete array.
        hotChunks = arr;
        hotChunkCount = arr.length;

        // Clean stale entity UUIDs
        frozenEntities.removeIf(new Predicate<UUID>() {
            @Override public boolean test(UUID uid) {
                Entity e = Bukkit.getEntity(uid);
                return e != null && e.isDead();
            }
        });
    }

    // -----------------------------------------------------------------------
    // Action
    // -----------------------------------------------------------------------

    private void action() {
        // Freezing follows the EMA-based threshold, but thawing checks this raw reading against
        // recovery_ms: with budget 40 and recovery 30, a reading of 33 with the threshold inactive
        // neither freezes nor thaws.
        double mspt = getMspt();
        threshold.sample(-mspt);

        if (threshold.shouldActivate()) {
            freeze();
        } else if (mspt < recoveryMs && !frozenEntities.isEmpty()) {
            thawAll();
        }
    }

    private void freeze() {
        long[] chunks = hotChunks;
        if (chunks.length == 0) return;

        int frozen = 0;
        for (long chunkKey : chunks) {
            // Chunks frozen earlier are skipped without counting toward the limit, since frozen
            // counts only chunks newly frozen in this call.
            if (frozenChunkKeys.contains(chunkKey)) continue;
            if (frozen >= maxFrozenChunks) break;

            // Unpack chunk key: worldHash(16) | chunkX(24signed) | chunkZ(24signed)
            int wHash = (int) ((chunkKey >> 48) & 0xFFFFL);
            // Each coordinate is 24 bits: a field of 0xFFFFFE has bit 23 set, and the sign
            // extension below turns it into -2.
            int chunkX = (int) ((chunkKey >> 24) & 0xFFFFFFL);
            int chunkZ = (int)  (chunkKey        & 0xFFFFFFL);
            if ((chunkX & 0x00800000) != 0) chunkX |= 0xFF000000; // sign extend
            if ((chunkZ & 0x00800000) != 0) chunkZ |= 0xFF000000;

            // The world is matched by the low 16 bits of its UID hash, taking the first world in
            // Bukkit's list with that value; a chunk with no match or in a disabled world is
            // skipped.
            World world = findWorldByHash(wHash);
            if (world == null || disabledWorlds.contains(world.getName())) continue;

            List<Entity> entities = plugin.chunkEntityIndex().getEntitiesInChunk(world, chunkX, chunkZ);
            int frozenInChunk = 0;
            for (Entity entity : entities) {
                if (!(entity instanceof LivingEntity)) continue;
                LivingEntity mob = (LivingEntity) entity;
                UUID uid = mob.getUniqueId();
                // Entities already tracked, or whose AI was already off, are left alone, so
                // thawAll turns AI back on only for entities this method turned off.
                if (frozenEntities.contains(uid)) continue;
                if (!mob.hasAI()) continue;

                plugin.nmsAdapter().setNoAi(mob, true);
                frozenEntities.add(uid);
                frozenInChunk++;
            }
            // A chunk is recorded only if it froze at least one entity, so a chunk with nothing to
            // freeze is examined again next run and does not use up the limit.
            if (frozenInChunk > 0) {
                frozenChunkKeys.add(chunkKey);
                frozen++;
            }
        }
        frozenChunkCount = frozenChunkKeys.size();
    }

    private void thawAll() {
        // Entities that no longer resolve (their chunk is unloaded) stay in the set, so a later
        // call thaws them once they are back. Invalid ones are not touched but are dropped.
        frozenEntities.removeIf(new Predicate<UUID>() {
            @Override public boolean test(UUID uid) {
                Entity entity = Bukkit.getEntity(uid);
                if (entity == null) return false;
                if (entity instanceof LivingEntity && entity.isValid()) {
                    plugin.nmsAdapter().setNoAi((LivingEntity) entity, false);
                }
                return true;
            }
        });
        // Chunk keys are all cleared even when some UUIDs remain pending, so those chunks can be
        // frozen again later.
        frozenChunkKeys.clear();
        frozenChunkCount = 0;
    }

    private double getMspt() {
        PerformanceMonitorModule mon = monitor();
        // An enabled monitor's average is preferred; otherwise the server's getAverageTickTime is
        // looked up by reflection.
        if (mon != null) return mon.snapshot().msptAverage;
        try {
            Object server = Bukkit.getServer();
            return (Double) server.getClass().getMethod("getAverageTickTime").invoke(server);
        } catch (Throwable ignored) {
            // Any failure, such as the method being absent or not returning a Double, yields 0,
            // which sits below any positive recovery_ms.
            return 0;
        }
    }

    private PerformanceMonitorModule monitor() {
        Object o = plugin.moduleManager().all().get("monitor");
        return (o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) o).isEnabled())
            ? (PerformanceMonitorModule) o : null;
    }

    private World findWorldByHash(int hash16) {
        for (World w : Bukkit.getWorlds()) {
            int h = (w.getUID().hashCode() & 0xFFFF);
            if (h == hash16) return w;
        }
        return null;
    }

    private void cancelTasks() {
        // Handles are nulled after cancelling so a second call, such as reload followed by
        // disable, does nothing.
        if (sweepTask  != null) { sweepTask.cancel();  sweepTask  = null; }
        if (actionTask != null) { actionTask.cancel(); actionTask = null; }
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        // Each setting is read with a default and handed to the validator with that same default;
        // 40 and 30 are the stock budget and recovery in ms.
        budgetMs            = v.positiveDouble("budget_ms",             cfg.getDouble("budget_ms", 40.0), 40.0);
        recoveryMs          = v.positiveDouble("recovery_ms",           cfg.getDouble("recovery_ms", 30.0), 30.0);
        hotChunkThreshold   = v.positiveInt("hot_chunk_threshold",      cfg.getInt("hot_chunk_threshold", 50), 50);
        maxFrozenChunks     = v.positiveInt("max_frozen_chunks",        cfg.getInt("max_frozen_chunks", 10), 10);
        sweepIntervalTicks  = v.positiveLong("sweep_interval_ticks",    cfg.getLong("sweep_interval_ticks", 100L), 100L);
        actionIntervalTicks = v.positiveLong("action_interval_ticks",   cfg.getLong("action_interval_ticks", 20L), 20L);
        List<String> worlds = cfg.getStringList("disabled_worlds");
        // A fresh set is built on every read, so names removed from the config stop applying after
        // reload; names are matched exactly against World.getName().
        disabledWorlds = new HashSet<String>();
        for (String w : worlds) disabledWorlds.add(w);
    }
}
