/*
 * Forge entry point that builds one shared scheduler, config, module manager and integration
 * manager, registers every performance module and a command, then subscribes itself and the
 * command to the Forge event bus. Nothing runs until the server has started: then the scheduler
 * receives the server, integrations are discovered and enabled, the performance monitor is
 * enabled, then the configured modules, and module and integration counts are logged. On stopping,
 * the steps unwind in the opposite order: modules, then integrations, then all scheduled tasks. A
 * dedicated server also unregisters from the bus, while an integrated server stays subscribed for
 * a later world.
 */
package dev.belrirex.performancex.forge.legacy;

import dev.belrirex.performancex.forge.legacy.integrations.LegacyForgeIntegrationManager;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeAntiLagMachineModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeAutoBackupModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeAutoRestartModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeBreedingThrottlerModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeCpuStabilizerModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeDropMergeModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeEntityCullingModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeEntityLimiterModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeExplosionOptimizerModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeFarmLimiterModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeFluidFlowLimiterModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeHopperLimiterModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeItemClearModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeItemFrameOptimizerModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeItemMergeModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeLagActionsModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeMobAiThrottlerModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeMobClearModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeMobGriefingOptimizerModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgePerformanceMonitorModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgePhysicsLimiterModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgePistonLimiterModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgePortalLimiterModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeProjectileLimiterModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeRamOptimizerModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeRedstoneLimiterModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeSpawnLimiterModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeSpawnTickOptimizerModule;
import dev.belrirex.performancex.forge.legacy.modules.LegacyForgeVillagerOptimizerModule;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Forge instantiates this class when it loads the mod; the annotation repeats MOD_ID as a literal,
 * so the two values must be kept equal by hand.
 */
@Mod("performancex")
public class PerformanceXLegacyForgeMod {

    public static final String MOD_ID = "performancex";
    /**
     * Shared static logger used for the startup banner and the shutdown message.
     */
    public static final Logger LOGGER = LogManager.getLogger("PerformanceX");

    /**
     * These collaborators are created once per mod instance and reused across every server start
     * and stop in the same session.
     */
    private final LegacyForgeModuleManager moduleManager;
    private final LegacyForgeScheduler scheduler;
    /**
     * Initialised at its declaration, so it already exists when the constructor body passes it to
     * the module and integration managers.
     */
    private final LegacyForgeConfig config = new LegacyForgeConfig();
    private final LegacyForgeIntegrationManager integrationManager;
    /**
     * Assigned only in the constructor; the null check on unregister guards the case where
     * construction stopped before it was set.
     */
    private LegacyForgeCommand command;

    public PerformanceXLegacyForgeMod() {
        // The scheduler must exist first because the module manager and every module constructor
        // receive it.
        scheduler = new LegacyForgeScheduler();
        moduleManager = new LegacyForgeModuleManager(config, scheduler);
        integrationManager = new LegacyForgeIntegrationManager(config);
        // Every module is in the manager before the instance subscribes to events, so the set of
        // modules is complete by the time the server starts.
        registerModules();
        command = new LegacyForgeCommand(moduleManager);

        // Subscribing the instance is what routes ServerStartedEvent and ServerStoppingEvent to
        // the annotated methods below.
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(command);
    }

    /**
     * The monitor is built first because most modules take it as a constructor argument; all of
     * them share this single instance.
     */
    private void registerModules() {
        LegacyForgePerformanceMonitorModule monitor = new LegacyForgePerformanceMonitorModule(scheduler);
        moduleManager.register(monitor);
        // The manager also keeps the monitor separately, so onServerStarted can enable it directly
        // through monitor().
        moduleManager.setMonitor(monitor);

        moduleManager.register(new LegacyForgeEntityLimiterModule(scheduler, config, monitor));
        moduleManager.register(new LegacyForgeEntityCullingModule(scheduler, config, monitor));
        moduleManager.register(new LegacyForgeItemClearModule(scheduler, config, monitor));
        moduleManager.register(new LegacyForgeMobClearModule(scheduler, config, monitor));
        moduleManager.register(new LegacyForgeItemMergeModule(scheduler, config));
        moduleManager.register(new LegacyForgeMobAiThrottlerModule(scheduler, config, monitor));
        moduleManager.register(new LegacyForgeSpawnTickOptimizerModule(scheduler, config, monitor));
        moduleManager.register(new LegacyForgeRedstoneLimiterModule(scheduler, config, monitor));
        moduleManager.register(new LegacyForgePhysicsLimiterModule(scheduler, config, monitor));
        moduleManager.register(new LegacyForgeExplosionOptimizerModule(scheduler, config, monitor));
        moduleManager.register(new LegacyForgeBreedingThrottlerModule(scheduler, config, monitor));
        moduleManager.register(new LegacyForgePistonLimiterModule(scheduler, config, monitor));
        moduleManager.register(new LegacyForgeFluidFlowLimiterModule(scheduler, config, monitor));
        moduleManager.register(new LegacyForgeFarmLimiterModule(scheduler, config, monitor));
        moduleManager.register(new LegacyForgeProjectileLimiterModule(scheduler, config, monitor));
        moduleManager.register(new LegacyForgeSpawnLimiterModule(scheduler, config, monitor));
        moduleManager.register(new LegacyForgePortalLimiterModule(scheduler, config, monitor));
        moduleManager.register(new LegacyForgeVillagerOptimizerModule(scheduler, config, monitor));
        moduleManager.register(new LegacyForgeRamOptimizerModule(scheduler, config));
        moduleManager.register(new LegacyForgeAutoBackupModule(scheduler, config));
        moduleManager.register(new LegacyForgeAutoRestartModule(scheduler, config));
        // This is the only module that also receives the module manager itself, in addition to the
        // scheduler, config and monitor.
        moduleManager.register(new LegacyForgeLagActionsModule(scheduler, config, monitor, moduleManager));
        moduleManager.register(new LegacyForgeAntiLagMachineModule(scheduler, config));
        moduleManager.register(new LegacyForgeMobGriefingOptimizerModule(scheduler, config, monitor));
        moduleManager.register(new LegacyForgeDropMergeModule(scheduler, config));
        moduleManager.register(new LegacyForgeCpuStabilizerModule(scheduler, config));
        moduleManager.register(new LegacyForgeItemFrameOptimizerModule(scheduler, config, monitor));
        moduleManager.register(new LegacyForgeHopperLimiterModule(scheduler, config, monitor));
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // The server is handed to the scheduler before any integration or module is enabled in
        // this method.
        scheduler.setServer(event.getServer());

        LOGGER.info("");
        LOGGER.info("  PerformanceX (MinecraftForge)");
        LOGGER.info("  by Acme Studio | acme.example");
        LOGGER.info("");

        // Discovery is deferred until server start rather than done in the constructor; the count
        // line below is logged only when at least one integration became active.
        integrationManager.discoverAndEnable();
        if (integrationManager.countEnabled() > 0) {
            LOGGER.info("Integrations: {}/{} active", integrationManager.countEnabled(), integrationManager.all().size());
        }

        // The monitor is enabled directly, apart from the configured set, and before the modules
        // that read from it.
        moduleManager.monitor().enable();
        moduleManager.enableConfigured();

        LOGGER.info("");
        // Reports how many registered modules ended up enabled, e.g. "Modules: 12/29 enabled".
        LOGGER.info("Modules: {}/{} enabled", moduleManager.countEnabled(), moduleManager.all().size());
        LOGGER.info("Ready!");
        LOGGER.info("");
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Modules go down first, integrations next, and scheduled tasks are cancelled last, so any
        // task still queued after the disables is dropped too.
        moduleManager.disableAll();
        integrationManager.disableAll();
        scheduler.cancelAll();
        // On a dedicated server, unregistering stops this stopped instance and its command from
        // receiving further events. An integrated server may start another world in the same session.
        if (event.getServer().isDedicatedServer()) {
            MinecraftForge.EVENT_BUS.unregister(this);
            if (command != null) MinecraftForge.EVENT_BUS.unregister(command);
        }
        // Logged on both dedicated and integrated servers, whether or not the handlers were
        // unregistered.
        LOGGER.info("PerformanceX (MinecraftForge) disabled. Goodbye!");
    }
}
