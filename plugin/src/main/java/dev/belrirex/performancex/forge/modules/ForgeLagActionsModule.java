/*
 * Watches the shared monitor's one-minute TPS on a repeating task and runs the actions of
 * configured TPS tiers when lag persists. readConfig loads the check timing and the tier list,
 * sorted highest TPS first. check picks the lowest tier the current TPS falls below and counts
 * consecutive failing checks. Once enough checks fail in a row and that tier's own cooldown has
 * passed, it fires the tier's actions. After a lag state, a run of passing checks ends it and may
 * log recovery. onDisable cancels the task and resets the counters and cooldowns.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeModuleManager;
import dev.belrirex.performancex.forge.ForgeScheduler;

import java.util.ArrayList;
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
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Triggers configurable emergency actions when server TPS falls below
 * per-tier thresholds.
 *
 * <h3>Supported actions per tier</h3>
 * <ul>
 *   <li>{@code gc}           — trigger a JVM garbage collection</li>
 *   <li>{@code clear_items}  — remove all dropped items</li>
 *   <li>{@code clear_mobs}   — remove all mobs except tamed, villagers and named ones</li>
 *   <li>{@code kill_phantoms}— remove all Phantom entities</li>
 *   <li>{@code log}          — log a warning to the console</li>
 * </ul>
 */
public final class ForgeLagActionsModule extends ForgeAbstractModule {

    // ── Dependencies ───────────────────────────────────────────────────────────

    private final ForgePerformanceMonitorModule monitor;
    /**
     * Used only by the module lookup helper.
     */
    private final ForgeModuleManager            moduleManager;

    // ── Config ─────────────────────────────────────────────────────────────────

    private long checkIntervalTicks;
    /**
     * These are counts of checks, not seconds; with the default 10-second interval and 3 fails,
     * lag must last about 30 seconds before any tier fires.
     */
    private int  requiredConsecutiveFails;
    private int  requiredConsecutivePasses;
    private boolean broadcastRecovery;

    /**
     * Kept sorted by descending TPS after readConfig, so list position identifies a tier.
     */
    private final List<Threshold> thresholds = new ArrayList<>();

    // ── State ──────────────────────────────────────────────────────────────────

    private int     consecutiveFails;
    private int     consecutivePasses;
    /**
     * Set once the fail count is reached, even if a cooldown blocks firing, and cleared only after
     * enough passing checks.
     */
    private boolean inLagState;

    /** threshold index → last trigger time ms */
    private final Map<Integer, Long> lastTriggered = new HashMap<>();

    private TaskHandle checkTask = TaskHandle.NOOP;

    public ForgeLagActionsModule(ForgeScheduler scheduler, ForgeConfig config,
                                  ForgePerformanceMonitorModule monitor,
                                  ForgeModuleManager moduleManager) {
        super(scheduler, config);
        this.monitor       = monitor;
        this.moduleManager = moduleManager;
    }

    @Override public String id()          { return "lag-actions"; }
    @Override public String displayName() { return "Lag Actions (Forge)"; }

    // ── Lifecycle ──────────────────────────────────────────────────────────────

    @Override
    protected void onEnable() {
        // The config must be read first because the repeat interval comes from it.
        readConfig();
        checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::check);
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        checkTask = TaskHandle.NOOP;
        lastTriggered.clear();
        consecutiveFails  = 0;
        consecutivePasses = 0;
        inLagState        = false;
    }

    // ── Check ──────────────────────────────────────────────────────────────────

    private void check() {
        // With the monitor off, the counters are left unchanged rather than counting the check as
        // a pass.
        if (!monitor.isEnabled()) return;
        double tps = monitor.tps1m();

        // Sorted descending by TPS, so the last match is the most severe threshold.
        Threshold matched = null;
        int matchIdx = -1;
        for (int i = 0; i < thresholds.size(); i++) {
            Threshold t = thresholds.get(i);
            // Example: tiers 18, 15 and 10 with TPS 12 match 18 and then 15, leaving 15 at index 1
            // as the chosen tier.
            if (tps < t.tps) { matched = t; matchIdx = i; }
        }

        if (matched != null) {
            consecutivePasses = 0;
            // Counting continues past the requirement, so every later failing check may fire,
            // subject to the cooldown.
            consecutiveFails++;
            if (consecutiveFails >= requiredConsecutiveFails) {
                long now = System.currentTimeMillis();
                Long last = lastTriggered.get(matchIdx);
                // Cooldowns are per tier index, so a more severe tier can fire while a milder one
                // is cooling down; the default 120-second cooldown allows one firing per 120000
                // ms.
                if (last == null || (now - last) >= matched.cooldownMs) {
                    fire(matched, tps);
                    lastTriggered.put(matchIdx, now);
                }
                inLagState = true;
            }
        } else {
            // Any passing check restarts the fail count, so lag must be continuous before anything
            // fires.
            consecutiveFails = 0;
            // Passing checks only count after a lag state has begun, and any failing check resets
            // them.
            if (inLagState) {
                consecutivePasses++;
                if (consecutivePasses >= requiredConsecutivePasses) {
                    onRecovery(tps);
                    inLagState = false;
                    consecutivePasses = 0;
                }
            }
        }
    }

    // ── Action execution ───────────────────────────────────────────────────────

    private void fire(Threshold threshold, double tps) {
        String tpsStr = String.format("%.1f", tps);
        // The log identifies the tier by its TPS threshold.
        LOGGER.warn("[LagActions] TPS={} — firing tier {}", tpsStr, threshold.tps);

        for (String action : threshold.actions) {
            // Each action is caught separately so one failing action does not stop the later ones
            // in the same tier.
            try {
                executeAction(action, tpsStr);
            } catch (Throwable t) {
                LOGGER.warn("[LagActions] Action '{}' failed: {}", action, t.getMessage());
            }
        }
    }

    private void executeAction(String action, String tpsStr) {
        // Action names arrive lowercased and trimmed by readConfig, so case and padding in the
        // config do not matter.
        switch (action) {
            case "gc" -> {
                System.gc();
                LOGGER.info("[LagActions] GC requested.");
            }
            case "clear_items" -> clearItems();
            case "clear_mobs" -> clearMobs();
            case "kill_phantoms" -> killPhantoms();
            case "log" -> LOGGER.warn("[LagActions] Server lagging! TPS={}", tpsStr);
            default -> LOGGER.warn("[LagActions] Unknown action '{}' — skipped.", action);
        }
    }

    // ── Action implementations ─────────────────────────────────────────────────

    private void clearItems() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        int count = 0;
        for (ServerLevel level : server.getAllLevels()) {
            List<Entity> snapshot = new ArrayList<>();
            // Copied first so entities are discarded while iterating a snapshot, not the level's
            // live entity collection.
            level.getAllEntities().forEach(snapshot::add);
            for (Entity e : snapshot) {
                if (e instanceof ItemEntity) { e.discard(); count++; }
            }
        }
        LOGGER.info("[LagActions] Cleared {} ground items.", count);
    }

    private void clearMobs() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        int count = 0;
        for (ServerLevel level : server.getAllLevels()) {
            List<Entity> snapshot = new ArrayList<>();
            level.getAllEntities().forEach(snapshot::add);
            for (Entity e : snapshot) {
                if (!(e instanceof Mob)) continue;
                // Tamed animals, villagers and named mobs are kept; tamable animals that are not
                // tamed are still cleared.
                if (e instanceof TamableAnimal t && t.isTame())   continue;
                if (e instanceof AbstractVillager)                 continue;
                if (e.hasCustomName())                             continue;
                e.discard();
                count++;
            }
        }
        LOGGER.info("[LagActions] Cleared {} mobs.", count);
    }

    private void killPhantoms() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        int count = 0;
        for (ServerLevel level : server.getAllLevels()) {
            List<Entity> snapshot = new ArrayList<>();
            level.getAllEntities().forEach(snapshot::add);
            for (Entity e : snapshot) {
                if (e instanceof Phantom) {
                    e.discard();
                    count++;
                }
            }
        }
        LOGGER.info("[LagActions] Killed {} phantoms.", count);
    }

    private void onRecovery(double tps) {
        // Recovery is always tracked; this flag only controls the log line.
        if (broadcastRecovery) {
            LOGGER.info("[LagActions] TPS recovered to {}", String.format("%.1f", tps));
        }
    }

    // ── Config reading ─────────────────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    private void readConfig() {
        ForgeConfig cfg = config.moduleConfig(id());

        // Seconds are converted to ticks at 20 per second in long arithmetic; the default 10
        // becomes 200.
        checkIntervalTicks     = cfg.getInt("check.interval_seconds", 10) * 20L;
        requiredConsecutiveFails  = cfg.getInt("check.required_consecutive_fails", 3);
        requiredConsecutivePasses = cfg.getInt("recovery.required_consecutive_passes", 3);
        broadcastRecovery         = cfg.getBoolean("recovery.broadcast_recovery", true);

        thresholds.clear();
        // Each entry is a map holding tps, a cooldown in seconds and an actions list.
        List<Map<String, Object>> rawList = cfg.getMapList("thresholds");
        for (Map<String, Object> map : rawList) {
            Threshold t = new Threshold();
            // A missing or non-numeric tps falls back to 18.0, and a missing cooldown falls back
            // to 120 seconds.
            t.tps  = toDouble(map.get("tps"), 18.0);
            t.cooldownMs = toLong(map.get("cooldown"), 120L) * 1000L;
            Object actionsRaw = map.get("actions");
            // A missing or non-list actions value leaves the tier with no actions, so firing it
            // only logs the warning.
            if (actionsRaw instanceof List<?> lst) {
                for (Object a : lst) {
                    // Entries in the list that are not strings are ignored.
                    if (a instanceof String s) t.actions.add(s.toLowerCase().trim());
                }
            }
            thresholds.add(t);
        }
        // Descending order lets check take the last match as the most severe tier.
        thresholds.sort((x, y) -> Double.compare(y.tps, x.tps)); // descending TPS
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    private <T extends dev.belrirex.performancex.core.module.Module> T module(String id, Class<T> type) {
        // Returns the module registered under that id only when it has the requested type and is
        // enabled, otherwise null.
        var m = moduleManager.all().get(id);
        return (type.isInstance(m) && m.isEnabled()) ? type.cast(m) : null;
    }

    private static double toDouble(Object o, double def) {
        // Any numeric type is accepted; an integer 15 becomes 15.0.
        return o instanceof Number n ? n.doubleValue() : def;
    }

    private static long toLong(Object o, long def) {
        return o instanceof Number n ? n.longValue() : def;
    }

    /**
     * A mutable holder that readConfig fills field by field.
     */
    private static final class Threshold {
        double      tps;
        long        cooldownMs;
        final List<String> actions = new ArrayList<>();
    }
}
