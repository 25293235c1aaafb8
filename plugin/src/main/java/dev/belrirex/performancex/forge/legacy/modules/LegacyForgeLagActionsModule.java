/*
 * Runs a repeating check that reads the one-minute TPS from the performance monitor and finds the
 * most severe configured tier that the TPS falls below. After enough failing checks in a row, it
 * runs that tier's actions, such as a GC request, entity removal or a log line. readConfig must
 * run before the task is scheduled, because it sets the interval and sorts the tiers by descending
 * TPS, and check relies on that order. Per-tier cooldowns are kept by tier index. A lag-state flag
 * decides when enough passing checks in a row count as recovery.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeModuleManager;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Fires configured actions at TPS thresholds (gc, clear_items, etc.).
 */
public final class LegacyForgeLagActionsModule extends LegacyForgeAbstractModule {
    private final LegacyForgePerformanceMonitorModule monitor;
    private final LegacyForgeModuleManager moduleManager;

    /**
     * Derived from check.interval_seconds times 20, so the default of 10 seconds gives 200 ticks
     * between checks.
     */
    private long   checkIntervalTicks;
    /**
     * Number of checks in a row that must fall below some tier before any action fires; with the
     * default 3, actions fire at the earliest on the third failing check.
     */
    private int    requiredConsecutiveFails;
    private int    requiredConsecutivePasses;
    private boolean broadcastRecovery;

    /**
     * One configured tier: the TPS it triggers below, the minimum gap between its firings in
     * milliseconds, and its action names, lowercased and trimmed, run in list order.
     */
    private static final class Threshold {
        double tps;
        long   cooldownMs;
        final List<String> actions = new ArrayList<>();
    }

    /**
     * Kept sorted by tps from highest to lowest, so a higher index is a more severe tier.
     */
    private final List<Threshold> thresholds = new ArrayList<>();

    private int  consecutiveFails;
    private int  consecutivePasses;
    /**
     * Set only once the fail streak has reached requiredConsecutiveFails; passing checks count
     * toward recovery only while it is true.
     */
    private boolean inLagState;
    /**
     * Last firing time in epoch milliseconds, keyed by the tier's index in the sorted thresholds
     * list; a tier with no entry may fire at once.
     */
    private final Map<Integer, Long> lastTriggered = new HashMap<>();

    private TaskHandle checkTask = TaskHandle.NOOP;

    public LegacyForgeLagActionsModule(LegacyForgeScheduler scheduler, LegacyForgeConfig config,
                                       LegacyForgePerformanceMonitorModule monitor,
                                       LegacyForgeModuleManager moduleManager) {
        super(scheduler, config);
        this.monitor = monitor;
        this.moduleManager = moduleManager;
    }

    @Override public String id()          { return "lag-actions"; }
    @Override public String displayName() { return "Lag Actions (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        readConfig();
        checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::check);
    }

    @Override
    protected void onDisable() {
        checkTask.cancel(); checkTask = TaskHandle.NOOP;
        // Resets streaks, cooldowns and lag state so a re-enabled module starts counting from
        // nothing.
        lastTriggered.clear(); consecutiveFails = 0; consecutivePasses = 0; inLagState = false;
    }

    private void check() {
        // With the monitor off no sample is taken, and both streak counters keep their values
        // until it is back.
        if (!monitor.isEnabled()) return;
        double tps = monitor.tps1m();

        Threshold matched = null;
        int matchIdx = -1;
        // Because thresholds are sorted descending, the last tier whose tps exceeds the reading is
        // the lowest matching one; e.g. tiers 18, 15, 10 and TPS 12 match 18 and 15, leaving 15 at
        // index 1.
        for (int i = 0; i < thresholds.size(); i++) {
            Threshold t = thresholds.get(i);
            if (tps < t.tps) { matched = t; matchIdx = i; }
        }

        if (matched != null) {
            consecutivePasses = 0;
            consecutiveFails++;
            // Once the streak is reached, each further failing check may fire again, limited only
            // by the matched tier's cooldown.
            if (consecutiveFails >= requiredConsecutiveFails) {
                long now = System.currentTimeMillis();
                Long last = lastTriggered.get(matchIdx);
                // The cooldown applies to the matched tier only, so falling into a lower tier can
                // fire it right after a higher tier fired.
                if (last == null || now - last >= matched.cooldownMs) {
                    fire(matched, tps);
                    lastTriggered.put(matchIdx, now);
                }
                inLagState = true;
            }
        } else {
            consecutiveFails = 0;
            // A passing check outside lag state only resets the fail streak; passes are counted
            // only after a streak that reached the threshold.
            if (inLagState) {
                consecutivePasses++;
                if (consecutivePasses >= requiredConsecutivePasses) {
                    onRecovery(tps);
                    inLagState = false; consecutivePasses = 0;
                }
            }
        }
    }

    private void fire(Threshold threshold, double tps) {
        // One decimal place, e.g. 12.345 becomes "12.3", used both in the tier warning and by the
        // log action.
        String tpsStr = String.format("%.1f", tps);
        LOGGER.warn("[LagActions] TPS={} — firing tier {}", tpsStr, threshold.tps);
        for (String action : threshold.actions) {
            try {
                executeAction(action, tpsStr);
            } catch (Throwable t) {
                LOGGER.warn("[LagActions] Action '{}' failed: {}", action, t.getMessage());
            }
        }
    }

    private void executeAction(String action, String tpsStr) {
        // Names were lowercased and trimmed in readConfig, so configured names match regardless of
        // case or surrounding spaces.
        switch (action) {
            case "gc":
                System.gc();
                LOGGER.info("[LagActions] GC requested.");
                break;
            case "clear_items":      clearItems();    break;
            case "clear_mobs":       clearMobs();     break;
            case "kill_phantoms":    killPhantoms();  break;
            case "log":
                LOGGER.warn("[LagActions] Server lagging! TPS={}", tpsStr);
                break;
            default:
                LOGGER.warn("[LagActions] Unknown action '{}' — skipped.", action);
        }
    }

    private void clearItems() {
        MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        int count = 0;
        for (ServerLevel level : getAllLevels(server)) {
            // Entities are copied into a list first, so discarding them does not change the
            // collection the loop walks over.
            List<Entity> snapshot = new ArrayList<>();
            getLevelEntities(level).forEach(snapshot::add);
            for (Entity e : snapshot)
                if (e instanceof ItemEntity) { discardEntity(e); count++; }
        }
        LOGGER.info("[LagActions] Cleared {} ground items.", count);
    }

    private void clearMobs() {
        MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        int count = 0;
        for (ServerLevel level : getAllLevels(server)) {
            List<Entity> snapshot = new ArrayList<>();
            getLevelEntities(level).forEach(snapshot::add);
            // Spares tamed animals, villagers and custom-named mobs; tamable animals that are not
            // yet tame are still removed.
            for (Entity e : snapshot)
                if (e instanceof Mob
                    && !((e instanceof TamableAnimal) && ((TamableAnimal)e).isTame())
                    && !(e instanceof AbstractVillager)
                    && !entityHasCustomName(e)) {
                    discardEntity(e); count++;
                }
        }
        LOGGER.info("[LagActions] Cleared {} mobs.", count);
    }

    private void killPhantoms() {
        MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        int count = 0;
        for (ServerLevel level : getAllLevels(server)) {
            List<Entity> snapshot = new ArrayList<>();
            getLevelEntities(level).forEach(snapshot::add);
            for (Entity e : snapshot)
                if (e instanceof Phantom) { discardEntity(e); count++; }
        }
        LOGGER.info("[LagActions] Killed {} phantoms.", count);
    }

    private void onRecovery(double tps) {
        if (broadcastRecovery)
            LOGGER.info("[LagActions] TPS recovered to {}", String.format("%.1f", tps));
    }

    private void readConfig() {
        LegacyForgeConfig cfg = config.moduleConfig("lag-actions");
        // Seconds to ticks at 20 ticks per second; multiplying by 20L makes the result a long.
        checkIntervalTicks         = cfg.getInt("check.interval_seconds", 10) * 20L;
        requiredConsecutiveFails   = cfg.getInt("check.required_consecutive_fails", 3);
        requiredConsecutivePasses  = cfg.getInt("recovery.required_consecutive_passes", 3);
        broadcastRecovery          = cfg.getBoolean("recovery.broadcast_recovery", true);

        thresholds.clear();
        List<Map<String, Object>> rawList = cfg.getMapList("thresholds");
        for (Map<String, Object> map : rawList) {
            Threshold t = new Threshold();
            // A missing or non-numeric value falls back to 18.0 TPS; the cooldown falls back to
            // 120 seconds and is then converted to milliseconds.
            t.tps        = toDouble(map.get("tps"), 18.0);
            t.cooldownMs = toLong(map.get("cooldown"), 120L) * 1000L;
            Object actionsRaw = map.get("actions");
            // A non-list actions value is ignored and non-string entries are skipped, which can
            // leave a tier with no actions that still matches and updates its cooldown.
            if (actionsRaw instanceof List) {
                for (Object a : (List<?>) actionsRaw)
                    if (a instanceof String) t.actions.add(((String) a).toLowerCase().trim());
            }
            thresholds.add(t);
        }
        // Descending by tps, which the matching loop in check depends on; the lastTriggered keys
        // refer to positions in this sorted order.
        Collections.sort(thresholds, (first, second) -> Double.compare(second.tps, first.tps));
    }

    private static double toDouble(Object o, double def) {
        return o instanceof Number ? ((Number) o).doubleValue() : def;
    }
    private static long toLong(Object o, long def) {
        return o instanceof Number ? ((Number) o).longValue() : def;
    }
}
