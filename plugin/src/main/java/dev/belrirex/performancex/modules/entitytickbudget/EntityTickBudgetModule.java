/*
 * Watches server tick time once per tick and, when it goes over a configured budget, shrinks the
 * mob AI throttler's ranges and restores them one tick later, then waits a cooldown before
 * checking again. Tick time comes from the monitor module's average when that module is enabled,
 * otherwise from a reflective getAverageTickTime call on the server, otherwise 0. Enabling
 * requires the mob-ai-throttler module; enable and reload start a repeating global task every
 * tick, and disable cancels it.
 */
package dev.belrirex.performancex.modules.entitytickbudget;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.mobaithrottler.MobAiThrottlerModule;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;

public final class EntityTickBudgetModule extends AbstractModule {

    public static final String ID = "entity-tick-budget";

    private double budgetMs;
    private int aiRadiusBoost;
    private int cooldownTicks;

    private TaskHandle task;
    /**
     * Starts at 0, so the first cooldownTicks ticks are skipped before any check; reload does not
     * reset it.
     */
    private int ticksSinceLastThrottle = 0;

    public EntityTickBudgetModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String displayName() {
        return "Entity Tick Budget";
    }

    @Override
    protected void onEnable() throws Exception {
        requires("mob-ai-throttler");
        readConfig();
        task = plugin.scheduler().repeatGlobal(1L, 1L, new Runnable() {
            public void run() {
                tick();
            }
        });
    }

    @Override
    public void reload() {
        // Cancelling first keeps two repeating tasks from ticking side by side after a reload.
        if (task != null) task.cancel();
        readConfig();
        task = plugin.scheduler().repeatGlobal(1L, 1L, new Runnable() {
            public void run() {
                tick();
            }
        });
    }

    @Override
    protected void onDisable() throws Exception {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void tick() {
        // Example with cooldown 20: after a throttle the counter climbs from 0 to 20 over 20
        // skipped ticks, then every later tick checks tick time until the next throttle resets it.
        if (ticksSinceLastThrottle < cooldownTicks) {
            ticksSinceLastThrottle++;
            return;
        }
        double mspt = getMspt();
        // Strictly greater: tick time exactly equal to the budget does not throttle.
        if (mspt > budgetMs) {
            triggerThrottle();
            ticksSinceLastThrottle = 0;
        }
    }

    private void triggerThrottle() {
        final MobAiThrottlerModule ai = getAiModule();
        // If the AI module has been disabled since enable, nothing is shrunk, yet the caller still
        // resets the cooldown counter.
        if (ai == null) return;
        ai.shrinkRanges();
        // Restore after 1 tick
        plugin.scheduler().runLaterGlobal(1L, new Runnable() {
            public void run() {
                ai.restoreRanges();
            }
        });
    }

    private double getMspt() {
        PerformanceMonitorModule mon = monitor();
        if (mon != null) return mon.snapshot().msptAverage;
        try {
            Object server = Bukkit.getServer();
            // Any failure, such as the method being absent or returning a non-Double, is swallowed
            // and leads to 0.0.
            return (Double) server.getClass().getMethod("getAverageTickTime").invoke(server);
        } catch (Throwable ignored) {
        }
        return 0.0;
    }

    private MobAiThrottlerModule getAiModule() {
        Object m = plugin.moduleManager().all().get("mob-ai-throttler");
        return (m instanceof MobAiThrottlerModule && ((MobAiThrottlerModule) m).isEnabled())
                ? (MobAiThrottlerModule) m : null;
    }

    private PerformanceMonitorModule monitor() {
        Object m = plugin.moduleManager().all().get("monitor");
        return (m instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) m).isEnabled())
                ? (PerformanceMonitorModule) m : null;
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        // Each default appears twice: once for a missing key and once as the fallback given to the
        // validator under the same name.
        budgetMs = v.positiveDouble("budget_ms", cfg.getDouble("budget_ms", 40.0), 40.0);
        aiRadiusBoost = v.positiveInt("ai_radius_boost", cfg.getInt("ai_radius_boost", 32), 32);
        cooldownTicks = v.positiveInt("cooldown_ticks", cfg.getInt("cooldown_ticks", 20), 20);
    }
}
