/*
 * Watches the one-minute TPS from the shared performance monitor on a repeating global task. On
 * each run it picks at most one response: a chat warning, a purge of unnamed ambient and
 * water-ambient mobs, or a wider purge of unnamed mobs that keeps leashed, tamed and villager
 * entities. The two purge tiers each keep their own timestamp and need more than 30 seconds
 * between runs, while the warning has no cooldown. Thresholds and the check period are read only
 * in onEnable, so config changes take effect on the next enable.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies tiered lag responses based on {@link FabricPerformanceMonitorModule}.
 *
 * <h3>Tiers</h3>
 * <ol>
 *   <li>Tier 1 (TPS &lt; tier1): broadcast a lag warning</li>
 *   <li>Tier 2 (TPS &lt; tier2): remove unnamed ambient and water-ambient mobs (with cooldown)</li>
 *   <li>Tier 3 (TPS &lt; tier3): remove unnamed mobs except leashed, tamed and villagers (with cooldown)</li>
 * </ol>
 *
 * <h3>Config keys</h3>
 * {@code lag-actions.tier1_tps, tier2_tps, tier3_tps, check_interval_ticks, broadcast_warnings}
 */
public final class FabricLagActionsModule extends FabricAbstractModule {

    private double  tier1Tps;
    private double  tier2Tps;
    private double  tier3Tps;
    private int     checkIntervalTicks;
    private boolean broadcastWarnings;

    private final FabricPerformanceMonitorModule monitor;
    /**
     * Starts as the no-op handle so onDisable can call cancel without a null check.
     */
    private TaskHandle checkTask = TaskHandle.NOOP;

    /**
     * Zero means the tier has never run; the wall clock is far past 30 000 ms, so the first
     * qualifying check always passes the cooldown test.
     */
    private long lastTier2Ms = 0;
    private long lastTier3Ms = 0;
    private static final long COOLDOWN_MS = 30_000L;

    public FabricLagActionsModule(FabricScheduler scheduler, FabricConfig config,
                                  FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "lag-actions"; }
    @Override public String displayName() { return "Lag Actions (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg    = moduleConfig();
        tier1Tps            = cfg.getDouble("tier1_tps", 17.0);
        tier2Tps            = cfg.getDouble("tier2_tps", 15.0);
        tier3Tps            = cfg.getDouble("tier3_tps", 12.0);
        checkIntervalTicks  = cfg.getInt   ("check_interval_ticks", 40);
        broadcastWarnings   = cfg.getBoolean("broadcast_warnings", true);
        checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::check);
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        // Putting NOOP back makes a second disable cancel only the placeholder, and a later enable
        // installs a fresh task.
        checkTask = TaskHandle.NOOP;
    }

    private void check() {
        double tps  = monitor.tps1m();
        long   now  = System.currentTimeMillis();

        // Tiers are tested from most to least severe, and only the first match runs. A tier on
        // cooldown falls through: with TPS 10 and tier 3 run 10 s ago, tier 2 runs if its own
        // cooldown has expired, and if both purges are cooling down the tier 1 warning is sent
        // instead.
        if (tps < tier3Tps && now - lastTier3Ms > COOLDOWN_MS) {
            // The timestamp is set before the purge, so the cooldown counts from the attempt even
            // if the purge throws.
            lastTier3Ms = now;
            applyTier3();
        } else if (tps < tier2Tps && now - lastTier2Ms > COOLDOWN_MS) {
            lastTier2Ms = now;
            applyTier2();
        } else if (tps < tier1Tps) {
            // With no cooldown, a warning goes out on every check while TPS stays under tier1 and
            // neither purge fires.
            applyTier1();
        }
    }

    private void applyTier1() {
        Object srv = FabricServerHolder.get();
        if (broadcastWarnings && srv != null) {
            FabricMinecraft.broadcastMessage(srv,
                "[PerformanceX] Server is lagging (TPS: " + String.format("%.1f", monitor.tps1m()) + "). Performance actions activating.");
        }
    }

    private void applyTier2() {
        Object server = FabricServerHolder.get();
        if (server == null) return;
        int removed = 0;

        // Matches from all levels are gathered first and discarded afterwards, so nothing is
        // removed while entity iteration is running.
        List<Object> toRemove = new ArrayList<>();
        for (Object level : FabricMinecraft.getAllLevels(server)) {
            for (Object entity : FabricMinecraft.getAllEntities(level)) {
                if (FabricMinecraft.isRemoved(entity)) continue;
                if (FabricMinecraft.isPlayer(entity)) continue;
                if (!FabricMinecraft.isMob(entity)) continue;
                if (FabricMinecraft.hasCustomName(entity)) continue;
                String cat = FabricMinecraft.getMobCategory(entity);
                // Categories are compared as strings; a null category matches neither, so the mob
                // stays.
                if ("AMBIENT".equals(cat) || "WATER_AMBIENT".equals(cat)) toRemove.add(entity);
            }
        }
        for (Object entity : toRemove) { FabricMinecraft.discard(entity); removed++; }

        // TPS is read again here, so the logged value can differ from the one that triggered the
        // tier.
        LOGGER.warning("[lag-actions] Tier 2 — removed " + removed + " ambient/water mobs. TPS=" + String.format("%.1f", monitor.tps1m()));
        if (broadcastWarnings && server != null) {
            FabricMinecraft.broadcastMessage(server,
                "[PerformanceX] Lag tier 2: cleared " + removed + " ambient mobs.");
        }
    }

    private void applyTier3() {
        Object server = FabricServerHolder.get();
        if (server == null) return;
        List<Object> toRemove = new ArrayList<>();

        // Unlike tier 2 there is no category test: an unnamed mob survives only if it is leashed,
        // tamed or a villager.
        for (Object level : FabricMinecraft.getAllLevels(server)) {
            for (Object entity : FabricMinecraft.getAllEntities(level)) {
                if (FabricMinecraft.isRemoved(entity))    continue;
                if (FabricMinecraft.isPlayer(entity))     continue;
                if (!FabricMinecraft.isMob(entity))       continue;
                if (FabricMinecraft.hasCustomName(entity)) continue;
                if (FabricMinecraft.isLeashed(entity))    continue;
                if (FabricMinecraft.isTamed(entity))      continue;
                if (FabricMinecraft.isVillager(entity))   continue;
                toRemove.add(entity);
            }
        }
        for (Object entity : toRemove) FabricMinecraft.discard(entity);

        LOGGER.warning("[lag-actions] Tier 3 — emergency clear of " + toRemove.size() + " mobs. TPS=" + String.format("%.1f", monitor.tps1m()));
        if (broadcastWarnings && server != null) {
            FabricMinecraft.broadcastMessage(server,
                "[PerformanceX] Lag tier 3 emergency: cleared " + toRemove.size() + " mobs.");
        }
    }
}
