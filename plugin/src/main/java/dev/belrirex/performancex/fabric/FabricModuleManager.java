/*
 * Ties the mod's modules to the server lifecycle through shared static state. init runs at load:
 * it reads config, registers the start and stop hooks, and enables integrations. onServerStart,
 * called by the start hook, records the server, builds the reflection cache and scheduler, then
 * creates the modules and enables them. onServerStop disables the modules and cancels scheduled
 * work. The modules map keeps registration order, and enabling, disabling and counting all walk it
 * in that order.
 */
package dev.belrirex.performancex.fabric;

import dev.belrirex.performancex.core.module.Module;
import dev.belrirex.performancex.fabric.integrations.FabricIntegrationManager;
import dev.belrirex.performancex.fabric.modules.FabricAntiLagMachineModule;
import dev.belrirex.performancex.fabric.modules.FabricAutoBackupModule;
import dev.belrirex.performancex.fabric.modules.FabricAutoRestartModule;
import dev.belrirex.performancex.fabric.modules.FabricBreedingThrottlerModule;
import dev.belrirex.performancex.fabric.modules.FabricCollisionLimiterModule;
import dev.belrirex.performancex.fabric.modules.FabricCpuStabilizerModule;
import dev.belrirex.performancex.fabric.modules.FabricDropMergeModule;
import dev.belrirex.performancex.fabric.modules.FabricDynamicSimDistanceModule;
import dev.belrirex.performancex.fabric.modules.FabricEntityCullingModule;
import dev.belrirex.performancex.fabric.modules.FabricEntityLimiterModule;
import dev.belrirex.performancex.fabric.modules.FabricExplosionOptimizerModule;
import dev.belrirex.performancex.fabric.modules.FabricFarmLimiterModule;
import dev.belrirex.performancex.fabric.modules.FabricFluidFlowLimiterModule;
import dev.belrirex.performancex.fabric.modules.FabricHopperLimiterModule;
import dev.belrirex.performancex.fabric.modules.FabricItemClearModule;
import dev.belrirex.performancex.fabric.modules.FabricItemFrameOptimizerModule;
import dev.belrirex.performancex.fabric.modules.FabricItemMergeModule;
import dev.belrirex.performancex.fabric.modules.FabricLagActionsModule;
import dev.belrirex.performancex.fabric.modules.FabricLeafDecayOptimizerModule;
import dev.belrirex.performancex.fabric.modules.FabricMobAiThrottlerModule;
import dev.belrirex.performancex.fabric.modules.FabricMobClearModule;
import dev.belrirex.performancex.fabric.modules.FabricMobGriefingOptimizerModule;
import dev.belrirex.performancex.fabric.modules.FabricPerformanceMonitorModule;
import dev.belrirex.performancex.fabric.modules.FabricPhysicsLimiterModule;
import dev.belrirex.performancex.fabric.modules.FabricPistonLimiterModule;
import dev.belrirex.performancex.fabric.modules.FabricPortalLimiterModule;
import dev.belrirex.performancex.fabric.modules.FabricProjectileLimiterModule;
import dev.belrirex.performancex.fabric.modules.FabricRamOptimizerModule;
import dev.belrirex.performancex.fabric.modules.FabricRandomTickOptimizerModule;
import dev.belrirex.performancex.fabric.modules.FabricRedstoneLimiterModule;
import dev.belrirex.performancex.fabric.modules.FabricSpawnLimiterModule;
import dev.belrirex.performancex.fabric.modules.FabricSpawnTickOptimizerModule;
import dev.belrirex.performancex.fabric.modules.FabricTickProfilerModule;
import dev.belrirex.performancex.fabric.modules.FabricViewDistanceAdjusterModule;
import dev.belrirex.performancex.fabric.modules.FabricVillagerOptimizerModule;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

public final class FabricModuleManager {

    private static final Logger LOGGER = Logger.getLogger("PerformanceX");
    private static FabricConfig config;
    private static FabricIntegrationManager integrationManager;
    private static FabricScheduler scheduler;
    private static FabricPerformanceMonitorModule monitor;
    /**
     * Keyed by Module.id(). LinkedHashMap keeps insertion order, so the monitor always comes
     * first.
     */
    private static final Map<String, Module> modules = new LinkedHashMap<>();

    private FabricModuleManager() {}

    /** Loads config, registers lifecycle hooks and enables integrations; no server exists yet. */
    public static void init() {
        LOGGER.info("[PerformanceX] Fabric initialising...");
        config = new FabricConfig();
        FabricLifecycleHook.register();
        // Integrations are set up at load time with the config just read, before any server
        // exists.
        integrationManager = new FabricIntegrationManager(config);
        integrationManager.discoverAndEnable();
        LOGGER.info("[PerformanceX] Fabric ready — "
                + integrationManager.countEnabled() + " integration(s) active.");
    }

    /** Called from SERVER_STARTED lifecycle event. */
    public static void onServerStart(Object serverObj) {
        // The server is stored and the reflection cache built before the scheduler exists and
        // before any module is constructed or enabled.
        FabricServerHolder.set(serverObj);
        FabricMinecraft.init();
        scheduler = new FabricScheduler(serverObj);
        registerBuiltins();
        enableConfigured();
        LOGGER.info("[PerformanceX] Fabric performance modules: "
                + countEnabled() + "/" + modules.size() + " active.");
    }

    /** Called from SERVER_STOPPING lifecycle event. */
    public static void onServerStop() {
        LOGGER.info("[PerformanceX] Fabric performance modules shutting down...");
        // Only enabled modules are disabled. Running this a second time, as shutdown does after
        // the stop event, therefore leaves already disabled modules alone.
        for (Module m : modules.values()) {
            if (m.isEnabled()) m.disable();
        }
        // The scheduler is null if no server has started, hence the check.
        if (scheduler != null) scheduler.cancelAll();
        FabricServerHolder.clear();
    }

    public static void shutdown() {
        // Reuses the stop path, then also turns off the integrations that init enabled outside the
        // server lifecycle.
        onServerStop();
        if (integrationManager != null) integrationManager.disableAll();
    }

    private static void registerBuiltins() {
        // Cleared so that a later server start replaces the previous instances instead of mixing
        // old and new ones.
        modules.clear();
        // The monitor is built and registered first because most of the modules below take it in
        // their constructors.
        monitor = new FabricPerformanceMonitorModule(scheduler, config);
        register(monitor);

        register(new FabricEntityLimiterModule(scheduler, config, monitor));
        register(new FabricMobClearModule(scheduler, config, monitor));
        register(new FabricItemClearModule(scheduler, config, monitor));
        register(new FabricItemMergeModule(scheduler, config));
        register(new FabricMobAiThrottlerModule(scheduler, config, monitor));
        register(new FabricEntityCullingModule(scheduler, config, monitor));
        register(new FabricItemFrameOptimizerModule(scheduler, config, monitor));
        register(new FabricSpawnLimiterModule(scheduler, config, monitor));
        register(new FabricBreedingThrottlerModule(scheduler, config, monitor));
        register(new FabricProjectileLimiterModule(scheduler, config, monitor));
        register(new FabricVillagerOptimizerModule(scheduler, config, monitor));
        register(new FabricHopperLimiterModule(scheduler, config, monitor));
        register(new FabricExplosionOptimizerModule(scheduler, config, monitor));
        register(new FabricMobGriefingOptimizerModule(scheduler, config, monitor));
        register(new FabricRamOptimizerModule(scheduler, config));
        register(new FabricCpuStabilizerModule(scheduler, config));
        register(new FabricAutoBackupModule(scheduler, config));
        register(new FabricLagActionsModule(scheduler, config, monitor));
        register(new FabricAutoRestartModule(scheduler, config));
        register(new FabricRandomTickOptimizerModule(scheduler, config, monitor));
        register(new FabricViewDistanceAdjusterModule(scheduler, config, monitor));
        register(new FabricSpawnTickOptimizerModule(scheduler, config, monitor));
        register(new FabricLeafDecayOptimizerModule(scheduler, config, monitor));
        register(new FabricCollisionLimiterModule(scheduler, config, monitor));
        register(new FabricRedstoneLimiterModule(scheduler, config, monitor));
        register(new FabricPhysicsLimiterModule(scheduler, config, monitor));
        register(new FabricFluidFlowLimiterModule(scheduler, config, monitor));
        register(new FabricPistonLimiterModule(scheduler, config, monitor));
        register(new FabricFarmLimiterModule(scheduler, config));
        register(new FabricDropMergeModule(scheduler, config));
        register(new FabricPortalLimiterModule(scheduler, config, monitor));
        register(new FabricDynamicSimDistanceModule(scheduler, config, monitor));
        register(new FabricTickProfilerModule(scheduler, config));
        register(new FabricAntiLagMachineModule(scheduler, config));
    }

    /**
     * A second module with the same id replaces the first, and the map keeps the first one's
     * position in the order.
     */
    private static void register(Module m) { modules.put(m.id(), m); }

    private static void enableConfigured() {
        // The monitor is enabled whatever the config says. Every other module is enabled only if
        // the key "modules." + its id is true, and a missing key counts as false. This needs
        // registerBuiltins to have run first, or monitor is null.
        monitor.enable();
        for (Module m : modules.values()) {
            if (m == monitor) continue;
            boolean on = config.getBoolean("modules." + m.id(), false);
            if (on) m.enable();
        }
    }

    public static boolean enable(String id) {
        Module m = modules.get(id);
        // Returns the state read after enable, so it is false if the module is still disabled
        // after the attempt. Unknown ids and modules that are already enabled also give false.
        if (m != null && !m.isEnabled()) { m.enable(); return m.isEnabled(); }
        return false;
    }

    public static boolean disable(String id) {
        Module m = modules.get(id);
        // Returns true once disable has been called, without reading the state again.
        if (m != null && m.isEnabled()) { m.disable(); return true; }
        return false;
    }

    /**
     * Returns the manager's own map, so changes made through it alter the registry.
     */
    public static Map<String, Module> all() { return modules; }
    public static FabricConfig getConfig() { return config; }
    public static FabricIntegrationManager getIntegrationManager() { return integrationManager; }
    public static FabricPerformanceMonitorModule getMonitor() { return monitor; }
    public static int countEnabled() {
        int n = 0;
        for (Module m : modules.values()) if (m.isEnabled()) n++;
        return n;
    }
}
