/*
 * Controls the mobGriefing gamerule on every loaded world in one of two modes. With
 * always_disable, it sets the rule off once at enable and schedules nothing. Otherwise a repeating
 * check compares 1-minute TPS with the threshold and flips the rule only when the lag state
 * changes. griefingDisabled records whether this module turned the rule off, and onDisable uses it
 * to set the rule back to true.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import org.spongepowered.api.Sponge;
import org.spongepowered.api.world.gamerule.GameRules;
import org.spongepowered.api.world.server.ServerWorld;

/**
 * Sponge implementation of the mob-griefing-optimizer module.
 * Periodically checks TPS and disables {@code mobGriefing} gamerule on Sponge
 * when TPS drops below the threshold. Re-enables it when TPS recovers.
 *
 * <p>When {@code always_disable} is true, griefing stays disabled for as long
 * as the module is enabled.
 */
public final class SpongeMobGriefingOptimizerModule extends SpongeAbstractModule {

    private final SpongePerformanceMonitorModule monitor;

    private double  lagTpsThreshold;
    private boolean alwaysDisable;
    private int     checkIntervalTicks;

    /**
     * This flag makes each switch happen once per transition rather than on every check.
     */
    private boolean griefingDisabled = false;
    private TaskHandle checkTask = TaskHandle.NOOP;

    public SpongeMobGriefingOptimizerModule(SpongeScheduler scheduler, SpongeConfig config,
                                             SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "mob-griefing-optimizer"; }
    @Override public String displayName() { return "Mob Griefing Optimizer (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        lagTpsThreshold = cfg.getDouble ("lag_tps_threshold",  14.0);
        alwaysDisable   = cfg.getBoolean("always_disable",     false);
        // Clamped to at least 20 ticks, so a configured value of 5 becomes 20.
        checkIntervalTicks = Math.max(20, cfg.getInt("check_interval_ticks", 100));

        // In this mode checkTask stays NOOP, so onDisable's cancel has nothing scheduled to stop.
        if (alwaysDisable) {
            setMobGriefing(false);
            griefingDisabled = true;
        } else {
            checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::check);
        }
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        checkTask = TaskHandle.NOOP;
        if (griefingDisabled) {
            // The rule is set to true, not to whatever value each world had before.
            setMobGriefing(true);
            griefingDisabled = false;
        }
    }

    private void check() {
        // TPS is read once for the decision and again for the log text, so the two can differ
        // slightly.
        boolean lagging = monitor.tps1m() < lagTpsThreshold;
        if (lagging && !griefingDisabled) {
            setMobGriefing(false);
            griefingDisabled = true;
            LOGGER.info("[mob-griefing-optimizer] Disabled mobGriefing (TPS=" + String.format("%.1f", monitor.tps1m()) + ").");
        } else if (!lagging && griefingDisabled) {
            setMobGriefing(true);
            griefingDisabled = false;
            LOGGER.info("[mob-griefing-optimizer] Restored mobGriefing.");
        }
    }

    /**
     * Sets the mobGriefing gamerule on all Sponge worlds.
     */
    private void setMobGriefing(boolean value) {
        try {
            for (ServerWorld world : Sponge.server().worldManager().worlds()) {
                // Only worlds loaded at the time of the call are changed. A world loaded later
                // keeps its own value until the next switch.
                world.properties().setGameRule(GameRules.MOB_GRIEFING.get(), value);
            }
        } catch (Throwable t) {
            LOGGER.warning("[mob-griefing-optimizer] Failed to set mobGriefing: " + t.getMessage());
        }
    }
}
