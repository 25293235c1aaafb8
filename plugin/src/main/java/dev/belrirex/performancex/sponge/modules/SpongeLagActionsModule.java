/*
 * Runs a repeating check that reads the monitor's 1-minute TPS and applies at most one response
 * per run, testing the harshest tier first. Tier 1 only broadcasts a warning, while tiers 2 and 3
 * gather matching entities from every loaded world and then remove them. The tier 2 and tier 3
 * cooldown timestamps are shared between runs, so a tier on cooldown lets the next milder tier
 * fire instead. While the monitor has no samples, tps1m reports 20, so no tier fires.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.spongepowered.api.Sponge;
import org.spongepowered.api.entity.Entity;
import org.spongepowered.api.entity.living.Ambient;
import org.spongepowered.api.entity.living.Monster;
import org.spongepowered.api.entity.living.player.Player;
import org.spongepowered.api.entity.living.trader.Villager;
import org.spongepowered.api.world.server.ServerWorld;

/**
 * Sponge implementation of the lag-actions module.
 * Applies tiered mob cleanup based on current TPS.
 *
 * <p><strong>Tier 1</strong> (TPS &lt; tier1_tps, default 17): warning broadcast.<br>
 * <strong>Tier 2</strong> (TPS &lt; tier2_tps, default 15): remove ambient mobs.<br>
 * <strong>Tier 3</strong> (TPS &lt; tier3_tps, default 12): remove hostile and ambient mobs.<br>
 *
 * Cooldowns prevent repeated application of tiers 2 and 3 within {@value #COOLDOWN_MS} ms.
 */
public final class SpongeLagActionsModule extends SpongeAbstractModule {

    /**
     * Supplies the 1-minute average TPS, which is used both to pick a tier and in the log and
     * broadcast text.
     */
    private final SpongePerformanceMonitorModule monitor;

    /**
     * Each threshold is compared with a strict less-than, so a TPS exactly equal to a threshold
     * does not trigger that tier.
     */
    private double  tier1Tps;
    private double  tier2Tps;
    private double  tier3Tps;
    private int     checkIntervalTicks;
    private boolean broadcastWarnings;

    /**
     * Holds NOOP whenever no check task is scheduled, so onDisable always has a handle to cancel.
     */
    private TaskHandle checkTask  = TaskHandle.NOOP;
    /**
     * Times are in epoch milliseconds, and 0 means the tier has never fired. The first eligible
     * check therefore always passes the cooldown test.
     */
    private long lastTier2Ms = 0;
    private long lastTier3Ms = 0;

    private static final long COOLDOWN_MS = 30_000L;

    public SpongeLagActionsModule(SpongeScheduler scheduler, SpongeConfig config,
                                   SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "lag-actions"; }
    @Override public String displayName() { return "Lag Actions (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        tier1Tps           = cfg.getDouble("tier1_tps",             17.0);
        tier2Tps           = cfg.getDouble("tier2_tps",             15.0);
        tier3Tps           = cfg.getDouble("tier3_tps",             12.0);
        checkIntervalTicks = cfg.getInt   ("check_interval_ticks",  40);
        broadcastWarnings  = cfg.getBoolean("broadcast_warnings",   true);

        // The interval is used for both the initial delay and the period, so the default of 40
        // ticks means a check about every 2 seconds at 20 TPS.
        checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::check);
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        // Resetting to NOOP means a second disable does not cancel the old handle again.
        checkTask = TaskHandle.NOOP;
    }

    private void check() {
        double tps  = monitor.tps1m();
        long   now  = System.currentTimeMillis();

        // Example: TPS is 11, and tier 3 fired 2 seconds ago. 11 < 12, but 2000 ms is not more
        // than 30000 ms, so the next branch is tested. 11 < 15, and tier 2's stamp is old, so tier
        // 2 runs.
        if (tps < tier3Tps && now - lastTier3Ms > COOLDOWN_MS) {
            lastTier3Ms = now;
            applyTier3();
        } else if (tps < tier2Tps && now - lastTier2Ms > COOLDOWN_MS) {
            lastTier2Ms = now;
            applyTier2();
        } else if (tps < tier1Tps) {
            applyTier1();
        }
    }

    private void applyTier1() {
        if (broadcastWarnings) {
            // TPS is read again here, so the printed value can differ slightly from the one check
            // compared.
            broadcast("[PerformanceX] Server is lagging (TPS: " + String.format("%.1f", monitor.tps1m()) + "). Performance actions activating.");
        }
    }

    private void applyTier2() {
        // Remove unnamed ambient entities
        List<Entity> toRemove = new ArrayList<>();
        // Entities are collected first and removed only after all worlds are scanned, so no
        // world's entity collection is changed while it is being iterated.
        for (ServerWorld world : Sponge.server().worldManager().worlds()) {
            for (Entity entity : world.entities()) {
                if (entity instanceof Player) continue;
                // Any entity with a custom name is spared.
                if (entity.customName().isPresent()) continue;
                if (entity instanceof Ambient) {
                    toRemove.add(entity);
                }
            }
        }
        toRemove.forEach(Entity::remove);
        // The log line is written even when nothing was removed.
        LOGGER.warning("[lag-actions] Tier 2 — removed " + toRemove.size() + " ambient mobs. TPS=" + String.format("%.1f", monitor.tps1m()));
        if (broadcastWarnings) {
            broadcast("[PerformanceX] Lag tier 2: cleared " + toRemove.size() + " ambient mobs.");
        }
    }

    private void applyTier3() {
        // Emergency: remove hostile and ambient mobs
        List<Entity> toRemove = new ArrayList<>();
        for (ServerWorld world : Sponge.server().worldManager().worlds()) {
            for (Entity entity : world.entities()) {
                if (entity instanceof Player) continue;
                // Villagers are skipped explicitly before the Monster and Ambient test.
                if (entity instanceof Villager) continue;
                if (entity.customName().isPresent()) continue;
                // Entities riding something or carrying passengers are left alone.
                if (entity.vehicle().isPresent() || !entity.passengers().isEmpty()) continue;
                if (entity instanceof Monster
                        || entity instanceof Ambient) {
                    toRemove.add(entity);
                }
            }
        }
        toRemove.forEach(Entity::remove);
        LOGGER.warning("[lag-actions] Tier 3 — emergency clear of " + toRemove.size() + " mobs. TPS=" + String.format("%.1f", monitor.tps1m()));
        if (broadcastWarnings) {
            broadcast("[PerformanceX] Lag tier 3 emergency: cleared " + toRemove.size() + " mobs.");
        }
    }

    private static void broadcast(String msg) {
        try {
            // Any failure while sending is swallowed, so the broadcast cannot throw out of the
            // scheduled check.
            Sponge.server().broadcastAudience().sendMessage(
                    Component.text(msg));
        } catch (Throwable ignored) {}
    }
}
