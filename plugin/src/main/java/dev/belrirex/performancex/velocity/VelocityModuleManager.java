/*
 * Static, non-instantiable registry holding the proxy's module list, shared config, scheduler and
 * monitor. init must run first: it stores the config, creates the scheduler, builds the modules in
 * a fixed order, then enables each one whose "modules.<id>" flag is true. reload re-reads the
 * config and reconciles each module's enabled state with its flag. shutdown disables running
 * modules, empties the list, cancels scheduled tasks and nulls the static state. The command
 * handler reads through getModules, findModule and getMonitor.
 */
package dev.belrirex.performancex.velocity;

import com.velocitypowered.api.proxy.ProxyServer;

import dev.belrirex.performancex.velocity.modules.VelocityAutoRestartModule;
import dev.belrirex.performancex.velocity.modules.VelocityConnectionLimiterModule;
import dev.belrirex.performancex.velocity.modules.VelocityCpuStabilizerModule;
import dev.belrirex.performancex.velocity.modules.VelocityLagActionsModule;
import dev.belrirex.performancex.velocity.modules.VelocityPerformanceMonitorModule;
import dev.belrirex.performancex.velocity.modules.VelocityPlayerCountMonitorModule;
import dev.belrirex.performancex.velocity.modules.VelocityRamOptimizerModule;
import dev.belrirex.performancex.velocity.modules.VelocitySpamFilterModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Velocity module manager.
 * Manages the lifecycle of all Velocity proxy modules.
 */
public final class VelocityModuleManager {

    private static final Logger LOG = Logger.getLogger("PerformanceX");

    /**
     * config and scheduler are null until init and again after shutdown, and the accessors return
     * null then.
     */
    private static VelocityConfig              config;
    private static VelocityScheduler           scheduler;
    /**
     * The same instance is handed to the lag-actions module and read by the status command.
     */
    private static VelocityPerformanceMonitorModule monitor; // kept for /px status + lag actions
    /**
     * Only register adds to the list and only shutdown clears it; access is not synchronized.
     */
    private static final List<VelocityAbstractModule>  modules = new ArrayList<>();

    private VelocityModuleManager() {}

    // ── Lifecycle ────────────────────────────────────────────────────────────

    public static void init(ProxyServer server, Object plugin, VelocityConfig cfg) {
        LOG.info("PerformanceX initialising on Velocity...");
        // If construction or enabling throws part-way, the error is only logged. Modules
        // registered before the failure stay in the list, and config and scheduler keep their
        // values.
        try {
            config    = cfg;
            scheduler = new VelocityScheduler(server, plugin);
            registerAndEnableModules(server);
            LOG.info("PerformanceX Velocity initialised. Modules active: " + countEnabled());
        } catch (Throwable t) {
            LOG.severe("PerformanceX failed to initialise: " + t.getMessage());
        }
    }

    public static void shutdown() {
        LOG.info("PerformanceX Velocity shutting down...");
        try {
            // Modules run in registration order, and only enabled modules get disable().
            for (VelocityAbstractModule m : modules) {
                if (m.isEnabled()) m.disable();
            }
            // If a disable() throws, the remaining disables, the clear and cancelAll are skipped,
            // but the finally block still nulls the static fields.
            modules.clear();
            if (scheduler != null) scheduler.cancelAll();
        } catch (Throwable t) {
            LOG.warning("PerformanceX error during shutdown: " + t.getMessage());
        } finally {
            scheduler = null;
            config    = null;
            monitor   = null;
        }
        LOG.info("PerformanceX Velocity shutdown complete.");
    }

    public static void reload() {
        // Does nothing before init or after shutdown.
        if (config == null) return;
        config.reload();
        for (VelocityAbstractModule m : modules) {
            // Flag true while off calls enable(); flag false while on calls disable(). The monitor
            // is exempt from the second case, so once running it stays running across reloads.
            boolean shouldBeEnabled = isModuleEnabled(m.id());
            if (shouldBeEnabled && !m.isEnabled()) {
                m.enable();
            } else if (!shouldBeEnabled && m.isEnabled()
                    && !(m instanceof VelocityPerformanceMonitorModule)) {
                m.disable();
            }
        }
        LOG.info("PerformanceX configuration reloaded.");
    }

    // ── Registration ──────────────────────────────────────────────────────────

    private static void registerAndEnableModules(ProxyServer server) {
        // Monitor is always instantiated (provides TPS data for /px status)
        monitor = new VelocityPerformanceMonitorModule(server, scheduler, config);
        // Enabling follows registration order, so the monitor, if its flag is set, is enabled
        // before the modules that use it. Instantiated is not the same as enabled: it still needs
        // its own flag.
        register(monitor);

        // Player count monitor
        register(new VelocityPlayerCountMonitorModule(server, scheduler, config));

        // Optimisation modules (config-gated)
        register(new VelocityRamOptimizerModule(scheduler, config));
        register(new VelocityCpuStabilizerModule(scheduler, config));
        register(new VelocityConnectionLimiterModule(server, scheduler, config));
        register(new VelocitySpamFilterModule(server, scheduler, config));
        // Receives the shared monitor instance rather than creating its own.
        register(new VelocityLagActionsModule(server, scheduler, config, monitor));
        register(new VelocityAutoRestartModule(server, scheduler, config));

        // Enable all modules whose config flag is true
        for (VelocityAbstractModule m : modules) {
            // A missing flag reads as false, so modules without a config entry stay off.
            if (isModuleEnabled(m.id())) {
                m.enable();
            }
        }
    }

    private static void register(VelocityAbstractModule module) {
        modules.add(module);
    }

    private static boolean isModuleEnabled(String id) {
        // An id of "x" is read from the key "modules.x", with false as the default.
        return config.getBoolean("modules." + id, false);
    }

    private static int countEnabled() {
        int n = 0;
        for (VelocityAbstractModule m : modules) {
            if (m.isEnabled()) n++;
        }
        return n;
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public static VelocityConfig              getConfig()    { return config;    }
    public static VelocityScheduler           getScheduler() { return scheduler; }
    public static VelocityPerformanceMonitorModule getMonitor() { return monitor; }

    public static List<VelocityAbstractModule> getModules() {
        // Read-only live view: callers cannot change it, but it reflects later registration and
        // the clear done in shutdown.
        return Collections.unmodifiableList(modules);
    }

    public static VelocityAbstractModule findModule(String id) {
        for (VelocityAbstractModule m : modules) {
            // Exact, case-sensitive match that returns the first hit, or null, which is always the
            // result after shutdown because the list is empty.
            if (m.id().equals(id)) return m;
        }
        return null;
    }
}
