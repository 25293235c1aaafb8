/*
 * Caps, shrinks and strips block damage from explosions on a Bukkit server. A global task that
 * runs every tick zeroes a shared counter. The prime listener increments that counter for each
 * explosion whose type is not excluded, cancels any beyond the cap, and scales the radius by a
 * per-type multiplier and, while lag mode is on, by the lag multiplier. An async task repeating
 * every 80 ticks sets lag mode from the monitor module's one-minute TPS, and the explode listener
 * empties block lists. readConfig must run before startTasks, because lagAware decides whether the
 * lag task is scheduled.
 */
package dev.belrirex.performancex.modules.explosionoptimizer;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;

/**
 * Explosion Optimizer
 *
 * Controls explosion frequency, radius and block damage to reduce the impact of
 * TNT, crystals and other mob explosions.
 *
 * <pre>
 * explosion-optimizer:
 *   max_explosions_per_tick: 8      # Hard cap — cancels explosions beyond this
 *   block_damage: true              # Set to false to disable all block destruction
 *   lag_aware:
 *     enabled: true
 *     tps_threshold: 15.0           # When TPS drops below this, scale explosion radius by radius_multiplier
 *     radius_multiplier: 0.5
 *   radius_multipliers:             # Per-entity radius scale (e.g. TNT: 0.75)
 *     TNT: 0.75
 *     END_CRYSTAL: 0.8
 *     CREEPER: 1.0
 *   no_block_damage:                # Entities that never damage blocks
 *     - GHAST
 *     - WITHER
 *   cap_excludes:                   # Entities not counted against the per-tick cap
 * </pre>
 */
public final class ExplosionOptimizerModule extends AbstractModule implements Listener {

    public static final String ID = "explosion-optimizer";

    /**
     * These defaults are overwritten by readConfig on every enable and reload.
     */
    private int maxPerTick = 8;
    private boolean blockDamageGlobal = true;
    private float lagRadiusMultiplier = 0.5F;
    private double lagTpsThreshold = 15.0;
    private boolean lagAware = true;

    private final Set<EntityType> reduceRadius = new HashSet<>();
    private final Map<EntityType, Float> radiusMultipliers = new HashMap<>();
    private final Set<EntityType> noBlockDamage = new HashSet<>();
    private final Set<EntityType> capExcludes = new HashSet<>();

    /**
     * Counts explosions primed since the last reset. It is atomic because the tick task resets it
     * while the listener increments it.
     */
    private final AtomicInteger tickExplosions = new AtomicInteger(0);
    private final AtomicLong explosionsCancelled = new AtomicLong(0);
    private final AtomicLong radiusReductionsApplied = new AtomicLong(0);

    private TaskHandle tickResetTask;
    private TaskHandle lagCheckTask;
    /**
     * Volatile because the async lag check writes it and the event listener reads it.
     */
    private volatile boolean lagModeActive = false;

    public ExplosionOptimizerModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Explosion Optimizer"; }

    @Override
    protected void onEnable() throws Exception {
        // Config is read before the listener is registered, so events never see the field defaults
        // instead of the configured values.
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startTasks();
    }

    @Override
    public void reload() {
        // Tasks are stopped before the re-read so that a changed lag_aware value takes effect and
        // the old handles are not overwritten while they keep running.
        stopTasks();
        readConfig();
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        HandlerList.unregisterAll(this);
        stopTasks();
        tickExplosions.set(0);
    }

    private void startTasks() {
        // A one-tick period means maxPerTick limits explosions within a single server tick.
        tickResetTask = plugin.scheduler().repeatGlobal(1L, 1L, new Runnable() {
            @Override public void run() { tickExplosions.set(0); }
        });

        if (lagAware) {
            // Runs every 80 ticks, which is four seconds at 20 TPS, so lag mode follows TPS with
            // some delay.
            lagCheckTask = plugin.scheduler().repeatAsync(80L, 80L, new Runnable() {
                @Override public void run() { checkLag(); }
            });
        }
    }

    private void stopTasks() {
        // Each handle is null-checked and then cleared, so stopTasks is harmless before startTasks
        // or when called twice.
        if (tickResetTask != null) { tickResetTask.cancel(); tickResetTask = null; }
        if (lagCheckTask != null) { lagCheckTask.cancel(); lagCheckTask = null; }
    }

    // ── Listeners ─────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onExplosionPrime(ExplosionPrimeEvent event) {
        final EntityType type = event.getEntity().getType();

        // Excluded types are neither counted nor cancelled, but their radius is still scaled
        // below.
        if (!capExcludes.contains(type)) {
            final int count = tickExplosions.incrementAndGet();
            // Cancelled explosions still raise the counter. With a cap of 8, the ninth prime in a
            // tick gets count 9 and is cancelled, as is every later one until the reset.
            if (count > maxPerTick) { // excess explosions are cancelled to cap destructive load.
                event.setCancelled(true);
                explosionsCancelled.incrementAndGet();
                return;
            }
        }

        // Multipliers stack. For example, a TNT radius of 4.0 with a multiplier of 0.75 becomes
        // 3.0, and with lag mode at 0.5 it becomes 1.5.
        float newRadius = event.getRadius();
        boolean changed = false;

        final Float mult = radiusMultipliers.get(type);
        if (mult != null) {
            newRadius *= mult;
            changed = true;
        }

        if (lagModeActive) {
            newRadius *= lagRadiusMultiplier;
            changed = true;
        }

        if (changed) {
            // The radius is floored at 0.1, so a tiny multiplier never sets a zero radius.
            if (newRadius < 0.1F) newRadius = 0.1F;
            event.setRadius(newRadius);
            // This is counted whenever any multiplier applied, including one of 1.0 or more.
            radiusReductionsApplied.incrementAndGet();
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        final EntityType type = event.getEntityType();
        if (!blockDamageGlobal || noBlockDamage.contains(type)) {
            // Clearing the block list keeps the explosion and its entity effects but destroys no
            // blocks.
            event.blockList().clear();
        }
    }

    // ── Lag-aware background check ────────────────────────────────────────────

    private void checkLag() {
        final PerformanceMonitorModule monitor = monitor();
        // Without an enabled monitor, lag mode is forced off instead of keeping a stale value.
        if (monitor == null) { lagModeActive = false; return; }
        // Lag mode turns on only when TPS is strictly below the threshold.
        lagModeActive = monitor.snapshot().tps1m < lagTpsThreshold;
    }

    private PerformanceMonitorModule monitor() {
        final Object o = plugin.moduleManager().all().get("monitor");
        // The monitor is looked up under the key "monitor" and returned only if it is the expected
        // type and enabled.
        return (o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) o).isEnabled())
                ? (PerformanceMonitorModule) o : null;
    }

    // ── Stats ─────────────────────────────────────────────────────────────────

    public long explosionsCancelled() { return explosionsCancelled.get(); }
    public long radiusReductionsApplied() { return radiusReductionsApplied.get(); }

    // ── Config ────────────────────────────────────────────────────────────────

    private void readConfig() {
        final FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        final ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        // The raw value and a fallback of 8 are handed to the validator, which decides what is
        // used when the value is not positive.
        maxPerTick = v.positiveInt("max_explosions_per_tick",
                cfg.getInt("max_explosions_per_tick", 8), 8);
        blockDamageGlobal = cfg.getBoolean("block_damage", true);
        lagAware = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold = v.positiveDouble("lag_aware.tps_threshold",
                cfg.getDouble("lag_aware.tps_threshold", 15.0), 15.0);
        lagRadiusMultiplier = (float) v.fraction("lag_aware.radius_multiplier",
                cfg.getDouble("lag_aware.radius_multiplier", 0.5));

        // The collections are cleared before refilling, so a reload drops entries removed from the
        // config.
        reduceRadius.clear();
        radiusMultipliers.clear();
        noBlockDamage.clear();
        capExcludes.clear();

        final ConfigurationSection radSec = cfg.getConfigurationSection("radius_multipliers");
        if (radSec != null) {
            // getKeys(false) yields only direct children, so each key must be a bare entity type
            // name.
            for (final String key : radSec.getKeys(false)) {
                final EntityType et = parseType(key);
                // An unknown type has already been logged by parseType and is skipped.
                if (et == null) continue;
                final float m = (float) v.positiveDouble("radius_multipliers." + key,
                        radSec.getDouble(key, 1.0), 1.0);
                radiusMultipliers.put(et, m);
                reduceRadius.add(et);
            }
        }

        final List<String> noBlock = cfg.getStringList("no_block_damage");
        for (final String s : noBlock) {
            final EntityType et = parseType(s);
            if (et != null) noBlockDamage.add(et);
        }
        final List<String> excl = cfg.getStringList("cap_excludes");
        for (final String s : excl) {
            final EntityType et = parseType(s);
            if (et != null) capExcludes.add(et);
        }

        // Lag mode starts off after each config read until the next lag check.
        lagModeActive = false;
    }

    private EntityType parseType(final String name) {
        // Uppercasing lets lowercase names in the config match the enum constants.
        try { return EntityType.valueOf(name.toUpperCase()); }
        catch (final IllegalArgumentException ignored) {
            plugin.getLogger().warning("[ExplosionOptimizer] Unknown entity type: " + name);
            return null;
        }
    }
}
