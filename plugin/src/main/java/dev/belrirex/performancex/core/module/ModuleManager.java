/*
 * Holds every module in a registry keyed by id in registration order, and drives their lifecycle
 * from the modules section of the main config. registerBuiltins must run before enableConfigured
 * or reloadAll, since those only act on registered modules. Enabling by id goes through
 * enable(id), which also warns about required modules that are not enabled; reloadAll reconciles
 * each module with the current config, and disableAll turns every one off. The same map is handed
 * out by all() and read elsewhere, for example by the metrics charts.
 */
package dev.belrirex.performancex.core.module;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.modules.afkmanager.AfkManagerModule;
import dev.belrirex.performancex.modules.antilagmachine.AntiLagMachineModule;
import dev.belrirex.performancex.modules.asyncprefetch.AsyncChunkPrefetchModule;
import dev.belrirex.performancex.modules.autobackup.AutoBackupModule;
import dev.belrirex.performancex.modules.autoconfig.AutoConfigModule;
import dev.belrirex.performancex.modules.autorestart.AutoRestartModule;
import dev.belrirex.performancex.modules.autoupdater.AutoUpdaterModule;
import dev.belrirex.performancex.modules.benchmark.BenchmarkModule;
import dev.belrirex.performancex.modules.blocklogger.BlockLoggerModule;
import dev.belrirex.performancex.modules.breedingthrottler.BreedingThrottlerModule;
import dev.belrirex.performancex.modules.chatthrottler.ChatThrottlerModule;
import dev.belrirex.performancex.modules.chunkmanager.ChunkManagerModule;
import dev.belrirex.performancex.modules.chunktickbudget.ChunkTickBudgetModule;
import dev.belrirex.performancex.modules.collisionlimiter.CollisionLimiterModule;
import dev.belrirex.performancex.modules.commandthrottler.CommandThrottlerModule;
import dev.belrirex.performancex.modules.cpustabilizer.CpuStabilizerModule;
import dev.belrirex.performancex.modules.diskiothrottler.DiskIoThrottlerModule;
import dev.belrirex.performancex.modules.dropmerge.DropMergeModule;
import dev.belrirex.performancex.modules.entityculling.EntityCullingModule;
import dev.belrirex.performancex.modules.entitylimiter.EntityLimiterModule;
import dev.belrirex.performancex.modules.entitytickbudget.EntityTickBudgetModule;
import dev.belrirex.performancex.modules.explosionoptimizer.ExplosionOptimizerModule;
import dev.belrirex.performancex.modules.farmlimiter.FarmLimiterModule;
import dev.belrirex.performancex.modules.fluidflowlimiter.FluidFlowLimiterModule;
import dev.belrirex.performancex.modules.gcpressure.GCPressureMonitorModule;
import dev.belrirex.performancex.modules.geysersupport.GeyserSupportModule;
import dev.belrirex.performancex.modules.hopperlimiter.HopperLimiterModule;
import dev.belrirex.performancex.modules.itemclear.ItemClearModule;
import dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule;
import dev.belrirex.performancex.modules.itemframeoptimizer.ItemFrameOptimizerModule;
import dev.belrirex.performancex.modules.itemmerge.ItemMergeModule;
import dev.belrirex.performancex.modules.itemrarity.ItemRarityModule;
import dev.belrirex.performancex.modules.lagactions.LagActionsModule;
import dev.belrirex.performancex.modules.leafdecayoptimizer.LeafDecayOptimizerModule;
import dev.belrirex.performancex.modules.logshipping.LogShippingModule;
import dev.belrirex.performancex.modules.mobaithrottler.MobAiThrottlerModule;
import dev.belrirex.performancex.modules.mobclear.MobClearModule;
import dev.belrirex.performancex.modules.mobdespawn.MobDespawnModule;
import dev.belrirex.performancex.modules.mobgriefingoptimizer.MobGriefingOptimizerModule;
import dev.belrirex.performancex.modules.mobstacker.MobStackerModule;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;
import dev.belrirex.performancex.modules.notifications.NotificationModule;
import dev.belrirex.performancex.modules.packetlimiter.PacketLimiterModule;
import dev.belrirex.performancex.modules.pathfindinglimiter.PathfindingLimiterModule;
import dev.belrirex.performancex.modules.perfdisplay.PerformanceDisplayModule;
import dev.belrirex.performancex.modules.physicslimiter.PhysicsLimiterModule;
import dev.belrirex.performancex.modules.pistonlimiter.PistonLimiterModule;
import dev.belrirex.performancex.modules.portalcache.PortalCacheModule;
import dev.belrirex.performancex.modules.portallimiter.PortalLimiterModule;
import dev.belrirex.performancex.modules.profiler.PerformanceProfilerModule;
import dev.belrirex.performancex.modules.projectilelimiter.ProjectileLimiterModule;
import dev.belrirex.performancex.modules.ramoptimizer.RamOptimizerModule;
import dev.belrirex.performancex.modules.randomtickoptimizer.RandomTickOptimizerModule;
import dev.belrirex.performancex.modules.redstonelimiter.RedstoneLimiterModule;
import dev.belrirex.performancex.modules.sleepmanager.SleepManagerModule;
import dev.belrirex.performancex.modules.spawnlimiter.SpawnLimiterModule;
import dev.belrirex.performancex.modules.spawntickoptimizer.SpawnTickOptimizerModule;
import dev.belrirex.performancex.modules.speedtest.SpeedTestModule;
import dev.belrirex.performancex.modules.status.StatusModule;
import dev.belrirex.performancex.modules.tickspeed.TickSpeedModule;
import dev.belrirex.performancex.modules.tileentitythrottler.TileEntityThrottlerModule;
import dev.belrirex.performancex.modules.updatechecker.UpdateCheckerModule;
import dev.belrirex.performancex.modules.viewdistance.ViewDistanceAdjusterModule;
import dev.belrirex.performancex.modules.villageroptimizer.VillagerOptimizerModule;
import dev.belrirex.performancex.modules.webhooks.WebhookModule;
import dev.belrirex.performancex.modules.worldpregen.WorldPregenModule;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/** Manages the lifecycle of all registered modules. */
public final class ModuleManager {

    private final PerformanceXPlugin plugin;
    /**
     * LinkedHashMap keeps registration order, so enabling, reloading and disabling all walk the
     * modules in the order registerBuiltins adds them.
     */
    private final Map<String, Module> modules = new LinkedHashMap<String, Module>();

    public ModuleManager(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    /** Adds a module to the registry, keyed by its id. */
    public void register(Module module) { modules.put(module.id(), module); }

    /** Registers every built-in module. */
    public void registerBuiltins() {

        // Registration order is the order enableConfigured enables modules in, so a module whose
        // required modules come later in this list is enabled before them. A second registration
        // with the same id replaces the first but keeps the first one's position in the map.
        register(new NotificationModule(plugin));
        register(new ItemDespawnModule(plugin));
        register(new ItemRarityModule(plugin));
        register(new ItemClearModule(plugin));
        register(new ItemMergeModule(plugin));
        register(new MobDespawnModule(plugin));
        register(new MobClearModule(plugin));
        register(new MobAiThrottlerModule(plugin));
        register(new SpawnLimiterModule(plugin));
        register(new FarmLimiterModule(plugin));
        register(new TickSpeedModule(plugin));
        register(new EntityLimiterModule(plugin));
        register(new ChunkManagerModule(plugin));
        register(new AntiLagMachineModule(plugin));
        register(new CollisionLimiterModule(plugin));
        register(new TileEntityThrottlerModule(plugin));
        register(new RedstoneLimiterModule(plugin));
        register(new HopperLimiterModule(plugin));

        register(new PerformanceMonitorModule(plugin));
        register(new LagActionsModule(plugin));
        register(new StatusModule(plugin));
        register(new SpeedTestModule(plugin));
        register(new WorldPregenModule(plugin));
        register(new AutoRestartModule(plugin));
        register(new AutoBackupModule(plugin));
        register(new LogShippingModule(plugin));
        register(new WebhookModule(plugin));
        register(new BlockLoggerModule(plugin));
        register(new BenchmarkModule(plugin));
        register(new GeyserSupportModule(plugin));
        register(new VillagerOptimizerModule(plugin));
        register(new ViewDistanceAdjusterModule(plugin));
        register(new RamOptimizerModule(plugin));
        register(new CpuStabilizerModule(plugin));
        register(new ProjectileLimiterModule(plugin));
        register(new ChatThrottlerModule(plugin));
        register(new PortalLimiterModule(plugin));
        register(new UpdateCheckerModule(plugin));
        register(new AutoUpdaterModule(plugin));
        register(new AfkManagerModule(plugin));
        register(new SleepManagerModule(plugin));
        register(new ExplosionOptimizerModule(plugin));
        register(new PhysicsLimiterModule(plugin));
        register(new MobStackerModule(plugin));
        register(new SpawnTickOptimizerModule(plugin));
        register(new EntityCullingModule(plugin));
        register(new PortalCacheModule(plugin));

        register(new LeafDecayOptimizerModule(plugin));
        register(new ItemFrameOptimizerModule(plugin));
        register(new FluidFlowLimiterModule(plugin));
        register(new PistonLimiterModule(plugin));
        register(new MobGriefingOptimizerModule(plugin));
        register(new BreedingThrottlerModule(plugin));
        register(new DropMergeModule(plugin));
        register(new CommandThrottlerModule(plugin));
        register(new RandomTickOptimizerModule(plugin));
        register(new EntityTickBudgetModule(plugin));
        register(new PacketLimiterModule(plugin));
        register(new GCPressureMonitorModule(plugin));
        register(new PathfindingLimiterModule(plugin));
        register(new ChunkTickBudgetModule(plugin));
        register(new AsyncChunkPrefetchModule(plugin));
        register(new PerformanceProfilerModule(plugin));

        // These are registered last, so they are enabled after every other configured module.
        register(new AutoConfigModule(plugin));
        register(new DiskIoThrottlerModule(plugin));
        register(new PerformanceDisplayModule(plugin));

    }

    /** Enables every module that is toggled on in the config's modules section. */
    public void enableConfigured() {
        // Without a modules section nothing is enabled, and a module missing from the section
        // defaults to off.
        ConfigurationSection cfg = plugin.getConfig().getConfigurationSection("modules");
        for (Module m : modules.values()) {
            boolean on = cfg != null && cfg.getBoolean(m.id(), false);
            // Going through enable(id) rather than m.enable() adds the dependency warnings.
            if (on) enable(m.id());
        }
    }

    /**
     * Returns true only if this call turned the module on; an unknown id, an already enabled
     * module or a failed enable all give false.
     */
    public boolean enable(String id) {
        Module m = modules.get(id);
        if (m != null && !m.isEnabled()) {
            // AbstractModule catches errors from onEnable, so for those modules a failure shows up
            // only as isEnabled() staying false.
            m.enable();

            // Dependencies are checked only after a successful enable and only for AbstractModule
            // subclasses. The check reads each dependency's state at this moment, so during
            // enableConfigured a dependency registered later in the order still counts as not
            // enabled.
            if (m.isEnabled() && m instanceof AbstractModule) {
                for (String depId : ((AbstractModule) m).requiredModuleIds()) {
                    Module dep = modules.get(depId);
                    // A missing id and a disabled module get the same warning, and the module
                    // stays enabled either way.
                    if (dep == null || !dep.isEnabled()) {
                        plugin.getLogger().warning("[PerformanceX] " + id + " requires '" + depId + "' which is not enabled — some features may not work.");
                    }
                }
            }
            return m.isEnabled();
        }
        return false;
    }

    /**
     * Returns true whenever the module was enabled before the call; AbstractModule logs errors
     * from onDisable and still clears its flag, so the result does not tell whether shutdown went
     * cleanly.
     */
    public boolean disable(String id) {
        Module m = modules.get(id);
        if (m != null && m.isEnabled()) {
            m.disable();
            return true;
        }
        return false;
    }

    /**
     * Reloads a single module by calling {@link Module#reload()} on it.
     * Returns false if no module has the given id.
     */
    public boolean reload(String id) {
        Module m = modules.get(id);
        if (m != null) {
            // With the default Module.reload this is disable() then enable(). For an
            // AbstractModule that is off, the disable does nothing and the call turns the module
            // on, whatever the config says.
            m.reload();
            // True for any known id, even if enabling failed during the reload.
            return true;
        }
        return false;
    }

    /**
     * Brings each module in line with the current modules section: turns on those now set true,
     * turns off those set false or removed, and reloads those that stay on. Modules off in both
     * stay untouched.
     */
    public void reloadAll() {
        ConfigurationSection cfg = plugin.getConfig().getConfigurationSection("modules");
        for (Module m : modules.values()) {
            // Same defaults as enableConfigured: a missing section or key means off.
            boolean shouldBeEnabled = cfg != null && cfg.getBoolean(m.id(), false);
            if (shouldBeEnabled && !m.isEnabled()) {
                // Calls m.enable() directly, so unlike enable(id) it logs no dependency warnings.
                m.enable();
            } else if (!shouldBeEnabled && m.isEnabled()) {
                m.disable();
            } else if (m.isEnabled()) {
                // A module that stays on is still reloaded, so with the default reload its
                // onDisable and onEnable run again.
                m.reload();
            }
        }
    }

    public void disableAll() {
        // Runs in registration order; an AbstractModule that is already off returns at once.
        for (Module m : modules.values()) m.disable();
    }

    /**
     * Returns the internal map itself, not a copy, in registration order.
     */
    public Map<String, Module> all() { return modules; }

    /**
     * Counted at call time by polling each module's isEnabled.
     */
    public int countEnabled() {
        int n = 0;
        for (Module m : modules.values()) if (m.isEnabled()) n++;
        return n;
    }
}
