/*
 * Builds the text for a status dashboard by querying other modules through the plugin's module
 * manager and integration manager. Each query looks up a module by its id string, checks that it
 * is the expected type and is enabled, and otherwise returns a fallback value instead of failing:
 * null, 0, -1 or "(none)". StatusSubcommand calls these getters and uses the fallback values to
 * decide which lines to print. The module's own lifecycle only adds the subcommand to the plugin's
 * root command on enable and removes it again on disable.
 */
package dev.belrirex.performancex.modules.status;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.integration.Integration;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.modules.antilagmachine.AntiLagMachineModule;
import dev.belrirex.performancex.modules.itemclear.ItemClearModule;
import dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule;
import dev.belrirex.performancex.modules.mobaithrottler.MobAiThrottlerModule;
import dev.belrirex.performancex.modules.monitor.MonitorSnapshot;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;
import dev.belrirex.performancex.modules.spawnlimiter.SpawnLimiterModule;
import dev.belrirex.performancex.modules.status.commands.StatusSubcommand;
import dev.belrirex.performancex.modules.worldpregen.WorldPregenModule;

/**
 * Aggregates status from the other modules and prints a
 * compact dashboard via the {@code status} subcommand.
 */
public final class StatusModule extends AbstractModule {

    public static final String ID = "status";

    public StatusModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String displayName() {
        return "Status";
    }

    @Override
    protected void onEnable() throws Exception {
        // The subcommand is only added when the root command exists, so enabling still succeeds
        // when there is no root command.
        registerSubcommand(new StatusSubcommand(this));
    }

    @Override
    protected void onDisable() throws Exception {
        try {
            if (plugin.rootCommand() != null) {
                // The name must match StatusSubcommand.name(). Any failure here is swallowed so
                // that disabling the module still completes.
                plugin.rootCommand().unregister("status");
            }
        } catch (Throwable ignored) {
        }
    }

    private void registerSubcommand(Subcommand sub) {
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(sub);
        }
    }

    /** Returns a one-line description of the active platform. */
    public String describePlatform() {
        return plugin.versionInfo().describe();
    }

    /** Returns a list-style enabled-modules summary. */
    public String enabledModuleSummary() {
        // The result is built in the iteration order of the module map. Each entry after the first
        // is preceded by a gray separator, so two modules give "<green>monitor<gray>,
        // <dark_gray>item-clear".
        StringBuilder sb = new StringBuilder();
        for (dev.belrirex.performancex.core.module.Module m : plugin.moduleManager().all().values()) {
            if (sb.length() > 0) sb.append("<gray>, ");
            if (m.isEnabled()) {
                sb.append("<green>").append(m.id());
            } else if (m instanceof AbstractModule am && am.isLoadFailed()) {
                sb.append("<red>").append(m.id()).append("(ERR)");
            } else {
                sb.append("<dark_gray>").append(m.id());
            }
        }
        // An empty builder means the map had no entries, so a placeholder is returned instead of
        // an empty string.
        return sb.length() == 0 ? "(none)" : sb.toString();
    }

    /** Returns a list-style integration summary. */
    public String activeIntegrationSummary() {
        StringBuilder sb = new StringBuilder();
        for (Integration i : plugin.integrationManager().all().values()) {
            if (sb.length() > 0) sb.append("<gray>, ");
            if (i.isEnabled()) sb.append("<green>").append(i.id());
            else sb.append("<dark_gray>").append(i.id());
        }
        return sb.length() == 0 ? "(none)" : sb.toString();
    }

    /** Tracked-item count from item-despawn. */
    public int trackedItemCount() {
        // The module is looked up by id. A missing module, a module of the wrong type and a
        // disabled module all give 0, and the subcommand hides the line for any count of 0 or
        // less.
        Object o = plugin.moduleManager().all().get("item-despawn");
        if (o instanceof ItemDespawnModule idm && idm.isEnabled()) {
            return idm.trackedCount();
        }
        return 0;
    }

    /** Next item-clear run epoch millis (or null when disabled / manual). */
    public Long nextItemClearMillis() {
        Object o = plugin.moduleManager().all().get("item-clear");
        if (!(o instanceof ItemClearModule icm)) return null;
        if (!icm.isEnabled()) return null;
        long n = icm.nextRunMillis();
        // Long.MAX_VALUE is the value that means no scheduled run. It is turned into null, and the
        // subcommand then shows the manual-clear message.
        return n == Long.MAX_VALUE ? null : n;
    }

    /** The most recently collected performance snapshot (or null). */
    public MonitorSnapshot snapshotOrNull() {
        Object o = plugin.moduleManager().all().get("monitor");
        if (!(o instanceof PerformanceMonitorModule pmm)) return null;
        // Returns null while the monitor is disabled, so the subcommand skips the TPS and player
        // lines entirely.
        return pmm.isEnabled() ? pmm.snapshot() : null;
    }

    /** number of spawns blocked in the last limiter cycle, or -1. */
    public int spawnsBlocked() {
        Object o = plugin.moduleManager().all().get("spawn-limiter");
        if (o instanceof SpawnLimiterModule sl
                && sl.isEnabled()) {
            return sl.spawnsBlockedThisCycle();
        }
        // -1 stands for unavailable, while 0 is a real count. The subcommand prints the line for
        // any value of 0 or more.
        return -1;
    }

    /** mob-ai-throttler no-AI entity count. */
    public int aiDisabledCount() {
        Object o = plugin.moduleManager().all().get("mob-ai-throttler");
        if (o instanceof MobAiThrottlerModule ai
                && ai.isEnabled()) {
            return ai.lastNoAiCount();
        }
        // Uses the same -1 value as spawnsBlocked. The subcommand checks only this count before
        // printing both AI figures.
        return -1;
    }

    /** mob-ai-throttler reduced-AI entity count. */
    public int aiReducedCount() {
        Object o = plugin.moduleManager().all().get("mob-ai-throttler");
        if (o instanceof MobAiThrottlerModule ai
                && ai.isEnabled()) {
            return ai.lastReducedAiCount();
        }
        // This check matches aiDisabledCount, so whenever that method returns at least 0, this one
        // does too.
        return -1;
    }

    /** Total lag-machine detections, or -1 when disabled. */
    public int lagMachineDetections() {
        Object o = plugin.moduleManager().all().get("anti-lag-machine");
        if (o instanceof AntiLagMachineModule alm
                && alm.isEnabled()) {
            return alm.totalDetections();
        }
        return -1;
    }

    /**
     * Active pregen job status, "N/A" when no job is running, or null when the
     * pregen module is absent or disabled. Example: {@code "world 47.8%"}.
     */
    public String pregenStatus() {
        Object o = plugin.moduleManager().all().get("world-pregen");
        if (!(o instanceof WorldPregenModule pregen)
                || !pregen.isEnabled()) return null;
        if (!pregen.isRunning()) return "N/A";
        var job = pregen.activeJob();
        // The job can be null while the module still reports that it is running, so a plain
        // "running" is shown in that case.
        if (job == null) return "running";
        String worldName = job.world() != null ? job.world().getName() : "?";
        // A world named "world" at 47.83 percent becomes "world 47.8%". A job with no world uses
        // "?" as its name.
        return worldName + " " + String.format("%.1f", job.progressPercent()) + "%";
    }

}
