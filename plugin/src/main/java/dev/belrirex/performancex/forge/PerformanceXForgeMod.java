/*
 * Wires the mod together at construction: it creates the config, scheduler, module manager and
 * integration manager, registers every module, adds the /px command listener, and hooks server
 * start and stop on the NeoForge bus. Nothing is enabled at construction. onServerStarted gives
 * the scheduler its server, enables integrations, then the monitor, then the modules flagged in
 * config. onServerStopping disables modules, then integrations, then cancels all scheduled tasks.
 * Most modules take the shared monitor, so it is built before them.
 */
package dev.belrirex.performancex.forge;

import dev.belrirex.performancex.forge.integrations.ForgeIntegrationManager;
import dev.belrirex.performancex.forge.modules.ForgeAntiLagMachineModule;
import dev.belrirex.performancex.forge.modules.ForgeAutoBackupModule;
import dev.belrirex.performancex.forge.modules.ForgeAutoRestartModule;
import dev.belrirex.performancex.forge.modules.ForgeBreedingThrottlerModule;
import dev.belrirex.performancex.forge.modules.ForgeCpuStabilizerModule;
import dev.belrirex.performancex.forge.modules.ForgeDropMergeModule;
import dev.belrirex.performancex.forge.modules.ForgeEntityCullingModule;
import dev.belrirex.performancex.forge.modules.ForgeEntityLimiterModule;
import dev.belrirex.performancex.forge.modules.ForgeExplosionOptimizerModule;
import dev.belrirex.performancex.forge.modules.ForgeFarmLimiterModule;
import dev.belrirex.performancex.forge.modules.ForgeFluidFlowLimiterModule;
import dev.belrirex.performancex.forge.modules.ForgeHopperLimiterModule;
import dev.belrirex.performancex.forge.modules.ForgeItemClearModule;
import dev.belrirex.performancex.forge.modules.ForgeItemFrameOptimizerModule;
import dev.belrirex.performancex.forge.modules.ForgeItemMergeModule;
import dev.belrirex.performancex.forge.modules.ForgeLagActionsModule;
import dev.belrirex.performancex.forge.modules.ForgeMobAiThrottlerModule;
import dev.belrirex.performancex.forge.modules.ForgeMobClearModule;
import dev.belrirex.performancex.forge.modules.ForgeMobGriefingOptimizerModule;
import dev.belrirex.performancex.forge.modules.ForgePerformanceMonitorModule;
import dev.belrirex.performancex.forge.modules.ForgePhysicsLimiterModule;
import dev.belrirex.performancex.forge.modules.ForgePistonLimiterModule;
import dev.belrirex.performancex.forge.modules.ForgePortalLimiterModule;
import dev.belrirex.performancex.forge.modules.ForgeProjectileLimiterModule;
import dev.belrirex.performancex.forge.modules.ForgeRamOptimizerModule;
import dev.belrirex.performancex.forge.modules.ForgeRedstoneLimiterModule;
import dev.belrirex.performancex.forge.modules.ForgeSpawnLimiterModule;
import dev.belrirex.performancex.forge.modules.ForgeSpawnTickOptimizerModule;
import dev.belrirex.performancex.forge.modules.ForgeVillagerOptimizerModule;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * PerformanceX – NeoForge entry point.
 *
 * <p>
 * <strong>ModId:</strong> {@code performancex}
 *
 * <p>
 * <strong>Compatibility scope:</strong>
 * <ul>
 * <li>Supported: NeoForge on Minecraft 1.21.1+.</li>
 * <li>Not supported: legacy Forge (MinecraftForge).</li>
 * </ul>
 */
@Mod("performancex")
public class PerformanceXForgeMod {

    public static final String MOD_ID = "performancex";
    public static final Logger LOGGER = LogManager.getLogger("PerformanceX");

    private final ForgeModuleManager moduleManager;
    private final ForgeScheduler scheduler;
    private final ForgeConfig config;
    private final ForgeIntegrationManager integrationManager;

    public PerformanceXForgeMod(IEventBus modBus, ModContainer container) {
        // Config is created first because the managers and most modules take it in their
        // constructors.
        this.config = new ForgeConfig(container);
        this.scheduler = new ForgeScheduler();
        this.moduleManager = new ForgeModuleManager(config, scheduler);
        this.integrationManager = new ForgeIntegrationManager(config);

        // Registration happens here, before any server exists, and fills the map that startup, /px
        // and shutdown later iterate.
        registerModules();
        new ForgeCommand(moduleManager).register();

        NeoForge.EVENT_BUS.addListener(this::onServerStarted);
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);
    }

    private void registerModules() {
        // ── Core ─────────────────────────────────────────────────────────────
        var monitor = new ForgePerformanceMonitorModule(scheduler);
        // The monitor is registered like any module but also stored apart, so enableConfigured can
        // skip it and startup can enable it unconditionally.
        moduleManager.register(monitor);
        moduleManager.setMonitor(monitor);
        moduleManager.register(new ForgeEntityLimiterModule(scheduler, config, monitor));
        moduleManager.register(new ForgeEntityCullingModule(scheduler, config, monitor));
        moduleManager.register(new ForgeItemClearModule(scheduler, config, monitor));
        moduleManager.register(new ForgeMobClearModule(scheduler, config, monitor));
        moduleManager.register(new ForgeItemMergeModule(scheduler, config));
        moduleManager.register(new ForgeMobAiThrottlerModule(scheduler, config, monitor));

        // ── Advanced ─────────────────────────────────────────────────────────
        moduleManager.register(new ForgeSpawnTickOptimizerModule(scheduler, config, monitor));
        moduleManager.register(new ForgeRedstoneLimiterModule(scheduler, config, monitor));
        moduleManager.register(new ForgePhysicsLimiterModule(scheduler, config, monitor));
        moduleManager.register(new ForgeExplosionOptimizerModule(scheduler, config, monitor));
        moduleManager.register(new ForgeBreedingThrottlerModule(scheduler, config, monitor));
        moduleManager.register(new ForgePistonLimiterModule(scheduler, config, monitor));
        moduleManager.register(new ForgeFluidFlowLimiterModule(scheduler, config, monitor));
        moduleManager.register(new ForgeFarmLimiterModule(scheduler, config, monitor));
        moduleManager.register(new ForgeProjectileLimiterModule(scheduler, config, monitor));
        moduleManager.register(new ForgeSpawnLimiterModule(scheduler, config, monitor));
        moduleManager.register(new ForgePortalLimiterModule(scheduler, config, monitor));
        moduleManager.register(new ForgeVillagerOptimizerModule(scheduler, config, monitor));
        moduleManager.register(new ForgeRamOptimizerModule(scheduler, config));
        moduleManager.register(new ForgeAutoBackupModule(scheduler, config));
        moduleManager.register(new ForgeAutoRestartModule(scheduler, config));
        // Only this module receives the module manager itself, along with the monitor.
        moduleManager.register(new ForgeLagActionsModule(scheduler, config, monitor, moduleManager));

        // ── Anti-Lag Machine ─────────────────────────────────────────────────
        moduleManager.register(new ForgeAntiLagMachineModule(scheduler, config, monitor));

        // ── More advanced modules ────────────────────────────────────────────
        moduleManager.register(new ForgeMobGriefingOptimizerModule(scheduler, config, monitor));
        moduleManager.register(new ForgeDropMergeModule(scheduler, config));
        moduleManager.register(new ForgeCpuStabilizerModule(scheduler, config));
        moduleManager.register(new ForgeItemFrameOptimizerModule(scheduler, config, monitor));
        moduleManager.register(new ForgeHopperLimiterModule(scheduler, config, monitor));
    }

    private void onServerStarted(ServerStartedEvent event) {
        // setServer comes first: it adds the tick listener and sets the server that runGlobal
        // uses, before any module is enabled below.
        scheduler.setServer(event.getServer());

        LOGGER.info("");
        LOGGER.info("  PerformanceX (NeoForge 1.21.1+)");
        LOGGER.info("  by Acme Studio | acmestudio.example");
        LOGGER.info("  Note: legacy Forge (MinecraftForge) is not supported.");
        LOGGER.info("");

        // Discover and enable compat integrations for mods installed on this server
        integrationManager.discoverAndEnable();
        // The integration count is logged only when at least one integration is active.
        if (integrationManager.countEnabled() > 0) {
            LOGGER.info("Integrations: {}/{} active",
                    integrationManager.countEnabled(),
                    integrationManager.all().size());
        }

        // The monitor is turned on before the configured modules, which are given it at
        // construction, and its own config flag is not consulted.
        moduleManager.monitor().enable();
        moduleManager.enableConfigured();

        LOGGER.info("");
        LOGGER.info("Modules: {}/{} enabled",
                moduleManager.countEnabled(),
                moduleManager.all().size());
        LOGGER.info("Ready!");
        LOGGER.info("");
    }

    private void onServerStopping(ServerStoppingEvent event) {
        // Modules stop first, then integrations; cancelAll runs last and drops any tasks still
        // scheduled, including ones modules left behind.
        moduleManager.disableAll();
        integrationManager.disableAll();
        scheduler.cancelAll();
        LOGGER.info("PerformanceX (NeoForge) disabled. Goodbye!");
    }

    /** Exposes the integration manager for use by modules. */
    public ForgeIntegrationManager integrationManager() { return integrationManager; }
}
