package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * ExcellentJobs — protection for players that have an active job state.
 *
 * <p>Checks whether a player has an active job by reflectively calling
 * {@code getJobManager().getJobUser(uuid/player)} on the ExcellentJobs plugin
 * instance and obtaining the collection of active job states from the
 * {@code JobUser} result. If the collection is non-empty the player is
 * considered to have an active job.
 *
 * <p>Reflection target: {@code su.nightexpress.excellentjobs.ExcellentJobs}
 * with method {@code getJobManager()} on the plugin instance, and
 * {@code getJobUser(Player)} / {@code getJobUser(UUID)} on the manager.
 *
 * <p>The integration does not modify job mechanics — it queries the plugin's
 * public API only.
 */
public final class ExcellentJobsIntegration extends AbstractIntegration {

    public static final String ID = "excellentjobs";

    private Object jobManager;
    private Method getJobManager;
    private Method getJobUser;
    private Method getStates;

    // Config values, volatile for cross-thread visibility.
    private volatile long jobScanThrottleMs = 500;
    private volatile boolean protectJobEntities = false;

    /**
     * Creates the integration bound to the given plugin.
     *
     * @param plugin the owning PerformanceX plugin instance
     */
    public ExcellentJobsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "ExcellentJobs"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        var v = new ConfigValidator(plugin.getLogger(), ID);
        // Read through ConfigValidator, with 500 as the fallback value.
        jobScanThrottleMs = v.positiveLong("job_scan_throttle_ms",
                getConfig().getLong("job_scan_throttle_ms", 500), 500);
        protectJobEntities = getConfig().getBoolean("protect_job_entities", false);

        // The class is loaded only to resolve getJobManager. The instance comes from the Bukkit
        // plugin manager, and invoking on an object that is not of this class throws
        // IllegalArgumentException.
        Class<?> mainCls = Class.forName("su.nightexpress.excellentjobs.ExcellentJobs");
        getJobManager = mainCls.getMethod("getJobManager");

        // Access the plugin instance via Bukkit
        Object pluginInst = plugin.getServer().getPluginManager().getPlugin("ExcellentJobs");
        if (pluginInst == null) {
            throw new IllegalStateException("ExcellentJobs plugin instance not found");
        }

        // Captured once at enable time. A null manager makes the next lookup throw out of
        // onEnable.
        jobManager = getJobManager.invoke(pluginInst);

        // JobManager.getJobUser(Player) or getJobUser(UUID)
        try {
            // The Player overload is preferred. hasActiveJob picks its argument from whichever
            // parameter type was resolved here.
            getJobUser = jobManager.getClass().getMethod("getJobUser", Player.class);
        } catch (NoSuchMethodException e) {
            getJobUser = jobManager.getClass().getMethod("getJobUser", UUID.class);
        }

        // JobUser.getStates()
        Class<?> jobUserCls = Class.forName("su.nightexpress.excellentjobs.data.impl.JobUser");
        try {
            getStates = jobUserCls.getMethod("getStates");
        } catch (NoSuchMethodException e) {
            // Fall back to getJobStates()
            getStates = jobUserCls.getMethod("getJobStates");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        jobManager = null;
        getJobManager = null;
        getJobUser = null;
        getStates = null;
    }

    // ── Public API ───────────────────────────────────────────────────────────

    /**
     * Returns {@code true} if the given player has an active job state.
     * Returns {@code false} on any reflection failure.
     */
    public boolean hasActiveJob(Player player) {
        if (player == null || jobManager == null || getJobUser == null) return false;
        try {
            // Must match the overload chosen in onEnable, either the Player itself or the player's
            // UUID.
            Object arg = getJobUser.getParameterTypes()[0] == Player.class
                    ? player
                    : player.getUniqueId();
            Object user = getJobUser.invoke(jobManager, arg);
            if (user == null) return false;

            if (getStates == null) {
                // Can't inspect states; conservatively assume job present if user exists
                return true;
            }
            Object states = getStates.invoke(user);
            if (states instanceof Collection<?> col) {
                return !col.isEmpty();
            }
            // A non-Collection result counts as active, while any thrown exception counts as
            // inactive.
            return true; // unexpected return type — assume active
        } catch (Throwable ignored) {
            return false;
        }
    }

    public long getJobScanThrottleMs() { return jobScanThrottleMs; }

    public boolean isProtectJobEntities() { return protectJobEntities; }
}
