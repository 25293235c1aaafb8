/*
 * Hooks into the Plan analytics plugin by resolving its API classes through reflection, then runs
 * a repeating asynchronous task that logs TPS, MSPT and enabled module and integration counts at
 * fine level. onEnable reads the export flags and interval from config, looks up the Plan
 * singletons, and only then starts the task. onDisable cancels the task and drops the reflected
 * handles. The metric getters catch every failure and return -1.0 or 0 instead of throwing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

/**
 * Plan (Player Analytics) API integration.
 * Resolves Plan's ExtensionService via reflection and periodically logs
 * TPS, MSPT, module and integration counts.
 */
public final class PlanIntegration extends AbstractIntegration {
    public static final String ID = "plan";

    // Reflected API references
    private Method getExtensionService;
    private Method registerExtension;
    /**
     * Set during enable and cleared on disable; the timer task checks it for null so that a run
     * racing with disable logs nothing.
     */
    private Object extensionService;

    /**
     * The flags are volatile so values written during onEnable are seen by any thread that later
     * calls the accessors.
     */
    private volatile boolean exportTpsMetrics = true;
    private volatile boolean exportModuleStates = true;
    private volatile boolean exportIntegrationStates = true;
    private volatile boolean exportClearStats = true;
    /**
     * Seconds between heartbeats: 30 unless the config supplies a value the validator accepts.
     */
    private volatile int updateIntervalSeconds = 30;

    /**
     * Bukkit scheduler task id, where -1 means no task is scheduled; onDisable relies on this
     * value to decide whether to cancel.
     */
    private volatile int taskId = -1;

    public PlanIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "Plan"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator validator = new ConfigValidator(plugin.getLogger(), "plan");

        exportTpsMetrics = getConfig().getBoolean("export_tps_metrics", true);
        exportModuleStates = getConfig().getBoolean("export_module_states", true);
        exportIntegrationStates = getConfig().getBoolean("export_integration_states", true);
        exportClearStats = getConfig().getBoolean("export_clear_stats", true);

        int interval = getConfig().getInt("update_interval_seconds", 30);
        // The raw config value passes through the validator, with 30 as the fallback, before it is
        // used for scheduling.
        updateIntervalSeconds = validator.positiveInt("update_interval_seconds", interval, 30);

        // Check if Plan API is available via reflection
        Class<?> planApiCls = Class.forName("com.djrapitops.plan.capability.CapabilityService");
        // getInstance is static, so it is invoked with a null receiver and its result is
        // discarded; a missing class or method throws here and stops enable before any task is
        // scheduled.
        Method getInstance = planApiCls.getMethod("getInstance");
        getInstance.invoke(null);

        Class<?> extServiceCls = Class.forName("com.djrapitops.plan.extension.ExtensionService");
        getExtensionService = extServiceCls.getMethod("getInstance");
        // The returned service instance is kept for the heartbeat's null check and for
        // getExtensionService().
        extensionService = getExtensionService.invoke(null);

        // Looked up on the service's runtime class with Plan's DataExtension type as the
        // parameter, so a signature mismatch surfaces as NoSuchMethodException during enable.
        registerExtension = extensionService.getClass().getMethod("register",
            Class.forName("com.djrapitops.plan.extension.DataExtension"));

        // Start the periodic metrics heartbeat
        registerServerMetrics();
    }

    @Override
    protected void onDisable() throws Exception {
        // Resetting the id to -1 makes a repeated disable skip the cancel call.
        if (taskId != -1) {
            plugin.getServer().getScheduler().cancelTask(taskId);
            taskId = -1;
        }
        getExtensionService = null;
        registerExtension = null;
        extensionService = null;
    }

    /** Schedules a periodic async task that logs the current metrics. */
    private void registerServerMetrics() {
        // Converts seconds to ticks at 20 per second using long arithmetic, with a floor of 20
        // ticks; for example, 30 s gives 600 ticks, and anything below 1 s is raised to 20.
        long intervalTicks = Math.max(20L, updateIntervalSeconds * 20L);
        // Runs off the main thread with the same initial delay and period, and stores the returned
        // task's id for cancellation.
        taskId = plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            try {
                // Once disable has cleared the service, any remaining run does nothing.
                if (extensionService == null) return;

                // Heartbeat log of the current metrics.
                plugin.getLogger().fine("[Plan] Metrics heartbeat — TPS=" + getServerTps()
                    + " MSPT=" + getServerMspt() + " modules=" + getEnabledModulesCount()
                    + " integrations=" + getActiveIntegrationsCount());
            } catch (Throwable ignored) {
                // Failures are ignored silently
            }
        }, intervalTicks, intervalTicks).getTaskId();
    }

    /**
     * Returns the current server TPS (ticks per second, capped at 20).
     */
    public double getServerTps() {
        try {
            // Calls getServer reflectively on the Bukkit server implementation to reach the
            // underlying server object that holds the recentTps array.
            Object server = plugin.getServer().getClass().getMethod("getServer").invoke(plugin.getServer());
            double[] recentTps = (double[]) server.getClass().getField("recentTps").get(server);
            // The first element is capped at 20, so a reading of 20.02 reports 20.0; any
            // reflection or cast failure returns -1.0.
            return Math.min(20.0, recentTps[0]);
        } catch (Throwable ignored) {
            return -1.0;
        }
    }

    /**
     * Returns the current server MSPT (milliseconds spent per tick).
     */
    public double getServerMspt() {
        try {
            Object server = plugin.getServer().getClass().getMethod("getServer").invoke(plugin.getServer());
            try {
                // Prefers a getAverageTickTime method on the server object when one exists.
                Method getAvgTick = server.getClass().getMethod("getAverageTickTime");
                return ((Number) getAvgTick.invoke(server)).doubleValue();
            } catch (NoSuchMethodException e) {
                // Fallback: estimate MSPT from TPS
                double tps = getServerTps();
                // The fallback is 1000 / TPS capped at 50, so TPS 20 gives 50.0; a failed TPS read
                // of -1.0 also yields -1.0 here.
                return tps > 0 ? Math.min(50.0, 1000.0 / tps) : -1.0;
            }
        } catch (Throwable ignored) {
            // Any other failure, including in the getServer call or the invoke, returns -1.0.
            return -1.0;
        }
    }

    /** Returns the number of currently enabled PerformanceX modules. */
    public int getEnabledModulesCount() {
        try {
            // Returns 0 on any failure, so the heartbeat line can always be built.
            return plugin.moduleManager().countEnabled();
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /** Returns the number of active third-party integrations. */
    public int getActiveIntegrationsCount() {
        try {
            // Falls back to 0 on failure, the same way the module count does.
            return plugin.integrationManager().countEnabled();
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /** Returns the internal Plan ExtensionService reference (nullable). */
    public Object getExtensionService() {
        // Null before enable succeeds and again after disable.
        return extensionService;
    }

    public boolean exportTpsMetrics() { return exportTpsMetrics; }
    public boolean exportModuleStates() { return exportModuleStates; }
    public boolean exportIntegrationStates() { return exportIntegrationStates; }
    public boolean exportClearStats() { return exportClearStats; }
    public int updateIntervalSeconds() { return updateIntervalSeconds; }
}
