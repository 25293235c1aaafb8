package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Integration for EcoJobs; job lookups go through reflected methods on the plugin's jobs manager.
 */
public final class EcoJobsIntegration extends AbstractIntegration {

    public static final String ID = "ecojobs";

    // Reflected handles
    private Object ecoJobsPlugin;
    private Method getJobsManager;       // EcoJobs main class: getJobsManager()
    private Method getPlayerJob;         // Jobs manager: getJob(player) / getPlayerJob(player)

    // Configured job entity scan throttle (ms)
    private long jobEntityScanThrottleMs = 500L;

    // Configured toggle for protecting job entities
    private boolean protectJobEntities = false;

    public EcoJobsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "EcoJobs";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Validate configured throttle
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "ecojobs");
        // The validator receives the raw configured value, with 500 ms as its fallback.
        jobEntityScanThrottleMs = v.positiveLong(
                "job_entity_scan_throttle_ms",
                getConfig().getLong("job_entity_scan_throttle_ms", 500L),
                500L
        );

        protectJobEntities = getConfig().getBoolean("protect_job_entities", false);

        Plugin ejPlugin = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (ejPlugin == null) {
            throw new Exception("EcoJobs plugin not found");
        }
        ecoJobsPlugin = ejPlugin;

        // Reflect: getJobsManager() on the EcoJobs main class
        Class<?> ejCls = ejPlugin.getClass();
        try {
            // Unlike the job lookup below, this method is required; without it, enabling fails.
            getJobsManager = ejCls.getMethod("getJobsManager");
        } catch (NoSuchMethodException e) {
            throw new Exception("EcoJobs: could not find getJobsManager() method", e);
        }

        // Reflect: try both known names for the job lookup.
        Object manager = getJobsManager.invoke(ecoJobsPlugin);
        // If the manager is null now, or neither method name exists, getPlayerJob stays null and
        // hasActiveJob always returns false.
        if (manager != null) {
            try {
                // getMethod needs the parameter type to be exactly Player, so an overload taking
                // another type is not found.
                getPlayerJob = manager.getClass().getMethod("getJob", Player.class);
            } catch (NoSuchMethodException ignored) {
                try {
                    getPlayerJob = manager.getClass().getMethod("getPlayerJob", Player.class);
                } catch (NoSuchMethodException ignored2) {
                    // If job lookup isn't available, active-job detection will be disabled.
                }
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        ecoJobsPlugin = null;
        getJobsManager = null;
        getPlayerJob = null;
    }

    /** True if this player has an active EcoJobs job assigned at the moment. */
    public boolean hasActiveJob(Player player) {
        // Any missing handle, or any failure during invocation, reads as no active job.
        if (player == null || ecoJobsPlugin == null || getJobsManager == null || getPlayerJob == null) {
            return false;
        }
        try {
            Object manager = getJobsManager.invoke(ecoJobsPlugin);
            if (manager == null) return false;
            Object job = getPlayerJob.invoke(manager, player);
            // Any non-null result counts as an active job; the object itself is not inspected.
            return job != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Configured throttle for job entity scans, in ms. */
    public long jobEntityScanThrottleMs() {
        return jobEntityScanThrottleMs;
    }

    /** Configured flag for protecting job entities. */
    public boolean protectJobEntities() {
        return protectJobEntities;
    }
}
