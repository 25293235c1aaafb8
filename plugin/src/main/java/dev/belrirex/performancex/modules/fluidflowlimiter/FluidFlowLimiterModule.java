/*
 * Caps how many water and lava flow events each chunk may have per tick and cancels the excess.
 * onBlockFromTo counts each flow in a per-fluid counter keyed by chunk coordinates, and a
 * repeating global task clears both counters every tick. An optional async task feeds the monitor
 * module's one-minute TPS into an AdaptiveThreshold every 100 ticks, and the handler switches to
 * the lower lag caps while that threshold activates. readConfig must run before startTasks,
 * because lag_aware decides whether the lag task starts; reload therefore stops the tasks, rereads
 * the config and restarts them in that order.
 */
package dev.belrirex.performancex.modules.fluidflowlimiter;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.perf.AdaptiveThreshold;
import dev.belrirex.performancex.core.perf.StripedTickCounter;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockFromToEvent;

public final class FluidFlowLimiterModule extends AbstractModule implements Listener {

    public static final String ID = "fluid-flow-limiter";

    /**
     * Separate counters give water and lava independent budgets within the same chunk.
     */
    private final StripedTickCounter waterCounter = new StripedTickCounter();
    private final StripedTickCounter lavaCounter = new StripedTickCounter();
    /**
     * Kept so stopTasks can cancel the task; null means it is not running.
     */
    private TaskHandle tickResetTask;
    private TaskHandle lagCheckTask;
    /**
     * These initial values equal the config fallbacks, and readConfig overwrites them on enable
     * and on reload.
     */
    private int maxWaterPerChunkPerTick = 64;
    private int maxLavaPerChunkPerTick = 32;
    private int lagMaxWaterPerChunkPerTick = 24;
    private int lagMaxLavaPerChunkPerTick = 12;
    private boolean limitWater = true;
    private boolean limitLava = true;
    private boolean lagAware = true;
    private double lagTpsThreshold = 16.0;
    private final Set<String> disabledWorlds = new HashSet<>();
    /**
     * readConfig replaces this with a new instance built from the configured TPS threshold, so any
     * earlier samples are dropped on reload. Until the config is read, the constructor's 16.0
     * applies.
     */
    private AdaptiveThreshold lagThreshold;

    public FluidFlowLimiterModule(PerformanceXPlugin plugin) {
        super(plugin);
        this.lagThreshold = new AdaptiveThreshold(16.0);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String displayName() {
        return "Fluid Flow Limiter";
    }

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        // The listener is registered only here. reload keeps the existing registration, and only
        // onDisable removes it.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startTasks();
    }

    @Override
    public void reload() {
        // Cancelling first matters because startTasks overwrites the handle fields, and the old
        // tasks could no longer be cancelled afterwards.
        stopTasks();
        readConfig();
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        HandlerList.unregisterAll(this);
        stopTasks();
        waterCounter.reset();
        lavaCounter.reset();
    }

    private void startTasks() {
        // Per-tick counters are cleared every tick
        tickResetTask = plugin.scheduler().repeatGlobal(1L, 1L, new Runnable() {
            @Override
            public void run() {
                waterCounter.reset();
                lavaCounter.reset();
            }
        });

        // With lag_aware off, lagThreshold is never sampled, but the handler still consults it.
        if (lagAware) {
            lagCheckTask = plugin.scheduler().repeatAsync(100L, 100L, new Runnable() {
                @Override
                public void run() {
                    checkLag();
                }
            });
        }
    }

    private void stopTasks() {
        if (tickResetTask != null) {
            tickResetTask.cancel();
            tickResetTask = null;
        }
        if (lagCheckTask != null) {
            lagCheckTask.cancel();
            lagCheckTask = null;
        }
    }

    /**
     * LOWEST priority runs this before listeners at higher priorities, so they see the
     * cancellation. Events that are already cancelled are neither counted nor changed.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onBlockFromTo(BlockFromToEvent event) {
        // Both this name and the configured names are lowercased, so letter case in
        // disabled_worlds does not matter.
        String worldName = event.getBlock().getWorld().getName().toLowerCase();
        if (disabledWorlds.contains(worldName)) {
            return;
        }

        Material type = event.getBlock().getType();
        boolean isWater = isWater(type);
        boolean isLava = isLava(type);

        if (!isWater && !isLava) {
            return;
        }

        // A fluid with limiting off returns before counting, so it never uses any of the budget.
        if (isWater && !limitWater) {
            return;
        }
        if (isLava && !limitLava) {
            return;
        }

        Chunk chunk = event.getBlock().getChunk();
        long key = chunkKey(chunk.getX(), chunk.getZ());

        StripedTickCounter counter = isWater ? waterCounter : lavaCounter;
        int cap;
        if (isWater) {
            // The cap is picked per event: with the default settings, water allows 64 flows
            // normally and 24 while the lag threshold activates.
            cap = lagThreshold.shouldActivate() ? lagMaxWaterPerChunkPerTick : maxWaterPerChunkPerTick;
        } else {
            cap = lagThreshold.shouldActivate() ? lagMaxLavaPerChunkPerTick : maxLavaPerChunkPerTick;
        }

        // The counter is incremented before the comparison, so with a cap of 64 the first 64 flows
        // pass and the 65th and later in that tick are cancelled. Cancelled flows still add to the
        // count.
        int count = counter.incrementAndGet(key);
        if (count > cap) {
            event.setCancelled(true);
        }
    }

    // Packs chunk X into the low 32 bits and chunk Z into the high 32 bits
    private static long chunkKey(int x, int z) {
        // Masking stops a negative X from sign-extending into Z's half: x = -1, z = 0 gives
        // 0x00000000FFFFFFFF rather than -1.
        return ((long) x & 0xFFFFFFFFL) | (((long) z & 0xFFFFFFFFL) << 32);
    }

    private static boolean isWater(Material m) {
        // Comparing by name lets the STATIONARY_ names match without the code referring to those
        // enum constants directly.
        String n = m.name();
        return n.equals("WATER") || n.equals("STATIONARY_WATER");
    }

    private static boolean isLava(Material m) {
        String n = m.name();
        return n.equals("LAVA") || n.equals("STATIONARY_LAVA");
    }

    /**
     * Runs on the async lag task. If there is no usable monitor, that round is skipped and no
     * sample is taken.
     */
    private void checkLag() {
        PerformanceMonitorModule monitor = monitor();
        if (monitor == null) {
            return;
        }
        lagThreshold.sample(monitor.snapshot().tps1m);
    }

    /**
     * Returns the "monitor" registry entry only when it is a PerformanceMonitorModule and is
     * enabled; otherwise returns null.
     */
    private PerformanceMonitorModule monitor() {
        Object o = plugin.moduleManager().all().get("monitor");
        return (o instanceof PerformanceMonitorModule
                && ((PerformanceMonitorModule) o).isEnabled())
                ? (PerformanceMonitorModule) o
                : null;
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        // Each numeric value goes through the validator together with the same default used for
        // the config lookup.
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        // water
        limitWater = cfg.getBoolean("water.enabled", true);
        maxWaterPerChunkPerTick = v.positiveInt("water.max_per_chunk_per_tick",
                cfg.getInt("water.max_per_chunk_per_tick", 64), 64);
        lagMaxWaterPerChunkPerTick = v.positiveInt("water.lag_max_per_chunk_per_tick",
                cfg.getInt("water.lag_max_per_chunk_per_tick", 24), 24);

        // lava
        limitLava = cfg.getBoolean("lava.enabled", true);
        maxLavaPerChunkPerTick = v.positiveInt("lava.max_per_chunk_per_tick",
                cfg.getInt("lava.max_per_chunk_per_tick", 32), 32);
        lagMaxLavaPerChunkPerTick = v.positiveInt("lava.lag_max_per_chunk_per_tick",
                cfg.getInt("lava.lag_max_per_chunk_per_tick", 12), 12);

        // lag-aware
        lagAware = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold = v.positiveDouble("lag_aware.tps_threshold",
                cfg.getDouble("lag_aware.tps_threshold", 16.0), 16.0);
        lagThreshold = new AdaptiveThreshold(lagTpsThreshold);

        // Clearing first makes a reload replace the world list rather than add to it. Null entries
        // are skipped.
        disabledWorlds.clear();
        List<String> worlds = cfg.getStringList("disabled_worlds");
        for (String w : worlds) {
            if (w != null) {
                disabledWorlds.add(w.toLowerCase());
            }
        }
    }

}
