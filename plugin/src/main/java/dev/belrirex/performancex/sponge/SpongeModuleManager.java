/*
 * Holds the plugin's shared state in static fields and drives its lifecycle. init builds the
 * config, scheduler and integration manager, then constructs every module in a fixed order and
 * enables each one whose "modules.<id>" flag is true. reload re-reads the config and switches
 * modules on or off to match. shutdown disables the modules, stops the integrations and the async
 * pool, and nulls the shared references. The accessors return null until init has run and again
 * after shutdown, and reload does nothing while config is null.
 */
package dev.belrirex.performancex.sponge;

import dev.belrirex.performancex.sponge.integrations.SpongeIntegrationManager;
import dev.belrirex.performancex.sponge.modules.SpongeAntiLagMachineModule;
import dev.belrirex.performancex.sponge.modules.SpongeAutoBackupModule;
import dev.belrirex.performancex.sponge.modules.SpongeAutoRestartModule;
import dev.belrirex.performancex.sponge.modules.SpongeBreedingThrottlerModule;
import dev.belrirex.performancex.sponge.modules.SpongeCpuStabilizerModule;
import dev.belrirex.performancex.sponge.modules.SpongeDropMergeModule;
import dev.belrirex.performancex.sponge.modules.SpongeEntityCullingModule;
import dev.belrirex.performancex.sponge.modules.SpongeEntityLimiterModule;
import dev.belrirex.performancex.sponge.modules.SpongeExplosionOptimizerModule;
import dev.belrirex.performancex.sponge.modules.SpongeFarmLimiterModule;
import dev.belrirex.performancex.sponge.modules.SpongeFluidFlowLimiterModule;
import dev.belrirex.performancex.sponge.modules.SpongeHopperLimiterModule;
import dev.belrirex.performancex.sponge.modules.SpongeItemClearModule;
import dev.belrirex.performancex.sponge.modules.SpongeItemFrameOptimizerModule;
import dev.belrirex.performancex.sponge.modules.SpongeItemMergeModule;
import dev.belrirex.performancex.sponge.modules.SpongeLagActionsModule;
import dev.belrirex.performancex.sponge.modules.SpongeMobAiThrottlerModule;
import dev.belrirex.performancex.sponge.modules.SpongeMobClearModule;
import dev.belrirex.performancex.sponge.modules.SpongeMobGriefingOptimizerModule;
import dev.belrirex.performancex.sponge.modules.SpongePerformanceMonitorModule;
import dev.belrirex.performancex.sponge.modules.SpongePhysicsLimiterModule;
import dev.belrirex.performancex.sponge.modules.SpongePistonLimiterModule;
import dev.belrirex.performancex.sponge.modules.SpongePortalLimiterModule;
import dev.belrirex.performancex.sponge.modules.SpongeProjectileLimiterModule;
import dev.belrirex.performancex.sponge.modules.SpongeRamOptimizerModule;
import dev.belrirex.performancex.sponge.modules.SpongeRandomTickOptimizerModule;
import dev.belrirex.performancex.sponge.modules.SpongeRedstoneLimiterModule;
import dev.belrirex.performancex.sponge.modules.SpongeSpawnLimiterModule;
import dev.belrirex.performancex.sponge.modules.SpongeSpawnTickOptimizerModule;
import dev.belrirex.performancex.sponge.modules.SpongeVillagerOptimizerModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.spongepowered.plugin.PluginContainer;

/**
 * Central manager for all PerformanceX Sponge modules.
 */
public final class SpongeModuleManager {

    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    // -------------------------------------------------------------------------
    // State
    // -------------------------------------------------------------------------

    private static SpongeConfig config;
    /**
     * These three fields and monitor are assigned by init and nulled by shutdown, so callers must
     * handle null outside that window.
     */
    private static SpongeScheduler scheduler;
    private static SpongeIntegrationManager integrationManager;
    private static SpongePerformanceMonitorModule monitor;

    /**
     * Filled by registerAndEnableModules in registration order, which is also the order in which
     * reload and shutdown visit modules; shutdown empties it.
     */
    private static final List<SpongeAbstractModule> modules = new ArrayList<>();

    private SpongeModuleManager() {}

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    public static void init(PluginContainer container) {
        LOGGER.info("PerformanceX initialising on Sponge...");
        // Any Throwable is logged and swallowed, so a failure partway keeps whatever was already
        // built: for example, if discoverAndEnable throws, config, scheduler and
        // integrationManager stay set but no modules are registered.
        try {
            config = new SpongeConfig();
            scheduler = new SpongeScheduler(container);
            integrationManager = new SpongeIntegrationManager(config);
            integrationManager.discoverAndEnable();
            LOGGER.info("PerformanceX integrations active: " + integrationManager.countEnabled());
            registerAndEnableModules();
            // countEnabled runs after the enable pass, so it reports how many modules actually
            // ended up enabled, not how many were registered.
            LOGGER.info("PerformanceX Sponge initialised. Modules active: " + countEnabled());
        } catch (Throwable t) {
            LOGGER.severe("PerformanceX failed to initialise: " + t.getMessage());
        }
    }

    public static void shutdown() {
        LOGGER.info("PerformanceX shutting down...");
        try {
            // Only modules that report isEnabled get disable, so a module that was never switched
            // on is not disabled.
            for (SpongeAbstractModule module : modules) {
                if (module.isEnabled()) module.disable();
            }
            modules.clear();
            // The null checks let shutdown run after an init that failed early or never ran.
            if (integrationManager != null) integrationManager.disableAll();
            if (scheduler != null) scheduler.cancelAll();
        } catch (Throwable t) {
            LOGGER.warning("PerformanceX error during shutdown: " + t.getMessage());
        } finally {
            integrationManager = null;
            scheduler = null;
            config = null;
            monitor = null;
        }
        LOGGER.info("PerformanceX shutdown complete.");
    }

    public static void reload() {
        // Returns early before init or after shutdown.
        if (config == null) return;
        config.reload();
        for (SpongeAbstractModule m : modules) {
            // A missing flag reads as false, so removing a module's key from the config disables
            // it on reload.
            boolean shouldBeEnabled = isModuleEnabled(m.id());
            // Only modules registered at init are considered; reload never constructs or registers
            // new ones.
            if (shouldBeEnabled && !m.isEnabled()) {
                m.enable();
            } else if (!shouldBeEnabled && m.isEnabled()
                    && !(m instanceof SpongePerformanceMonitorModule)) {
                // The monitor is exempt from this branch: once enabled it stays enabled across
                // reloads even if its flag becomes false, and it is the instance most other
                // modules were given.
                m.disable();
            }
        }
        LOGGER.info("PerformanceX configuration reloaded.");
    }

    // -------------------------------------------------------------------------
    // Module registration
    // -------------------------------------------------------------------------

    private static void registerAndEnableModules() {
        // Core monitor — always created first so limiter modules can reference it
        monitor = new SpongePerformanceMonitorModule(scheduler, config);
        // Registered first, so it is the first module enabled here and the first disabled on
        // shutdown.
        register(monitor);

        // Entity & mob modules
        register(new SpongeEntityLimiterModule(scheduler, config, monitor));
        register(new SpongeMobClearModule(scheduler, config, monitor));
        register(new SpongeItemClearModule(scheduler, config, monitor));
        // This module, like the drop-merge, RAM, CPU, backup and restart modules, is built without
        // the monitor reference.
        register(new SpongeItemMergeModule(scheduler, config));
        register(new SpongeEntityCullingModule(scheduler, config, monitor));
        register(new SpongeBreedingThrottlerModule(scheduler, config, monitor));
        register(new SpongeProjectileLimiterModule(scheduler, config, monitor));
        register(new SpongeItemFrameOptimizerModule(scheduler, config, monitor));
        register(new SpongeMobAiThrottlerModule(scheduler, config, monitor));
        register(new SpongeVillagerOptimizerModule(scheduler, config, monitor));

        // Spawn & world modules
        register(new SpongeSpawnLimiterModule(scheduler, config, monitor));
        register(new SpongeExplosionOptimizerModule(scheduler, config, monitor));
        register(new SpongeHopperLimiterModule(scheduler, config, monitor));
        register(new SpongeRandomTickOptimizerModule(scheduler, config, monitor));
        register(new SpongeMobGriefingOptimizerModule(scheduler, config, monitor));
        register(new SpongeSpawnTickOptimizerModule(scheduler, config, monitor));

        // Redstone / block physics
        register(new SpongeRedstoneLimiterModule(scheduler, config, monitor));
        register(new SpongePhysicsLimiterModule(scheduler, config, monitor));
        register(new SpongeFluidFlowLimiterModule(scheduler, config, monitor));
        register(new SpongePistonLimiterModule(scheduler, config, monitor));
        register(new SpongeFarmLimiterModule(scheduler, config, monitor));
        register(new SpongePortalLimiterModule(scheduler, config, monitor));

        // Utility / global modules
        register(new SpongeDropMergeModule(scheduler, config));
        register(new SpongeRamOptimizerModule(scheduler, config));
        register(new SpongeCpuStabilizerModule(scheduler, config));
        register(new SpongeAutoBackupModule(scheduler, config));
        register(new SpongeLagActionsModule(scheduler, config, monitor));
        register(new SpongeAutoRestartModule(scheduler, config));
        register(new SpongeAntiLagMachineModule(scheduler, config, monitor));

        // Enable all modules that are turned on in config
        for (SpongeAbstractModule module : modules) {
            // Modules whose flag is off are still constructed and kept in the list, so findModule
            // and getModules return them in a disabled state.
            if (isModuleEnabled(module.id())) {
                module.enable();
            }
        }
    }

    private static void register(SpongeAbstractModule module) {
        // No check for duplicate ids; if two modules share an id, findModule returns the one
        // registered first.
        modules.add(module);
    }

    private static boolean isModuleEnabled(String id) {
        // For a module id "x" this reads the boolean key "modules.x", defaulting to false when
        // absent.
        return config.getBoolean("modules." + id, false);
    }

    private static int countEnabled() {
        int n = 0;
        for (SpongeAbstractModule m : modules) if (m.isEnabled()) n++;
        return n;
    }

    // -------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------

    public static SpongeConfig getConfig() { return config; }
    public static SpongeScheduler getScheduler() { return scheduler; }
    public static SpongeIntegrationManager getIntegrationManager() { return integrationManager; }
    public static SpongePerformanceMonitorModule getMonitor() { return monitor; }
    public static List<SpongeAbstractModule> getModules() {
        // Callers get a read-only view that still reflects later changes to the list, such as the
        // clear in shutdown.
        return Collections.unmodifiableList(modules);
    }

    /**
     * Linear search in registration order; returns null for an unknown id and for any id after
     * shutdown has emptied the list.
     */
    public static SpongeAbstractModule findModule(String id) {
        for (SpongeAbstractModule m : modules) {
            if (m.id().equals(id)) return m;
        }
        return null;
    }
}
