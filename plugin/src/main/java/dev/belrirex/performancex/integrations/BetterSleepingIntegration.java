/*
 * Reports whether BetterSleeping has a sleep event running, reaching into that plugin through
 * reflection, and holds settings for deferring saves during sleep. onEnable reads
 * defer_save_during_sleep and a validated sleep_io_defer_ms, then looks up the plugin, its sleep
 * manager and an isSleepEventActive method on that manager. isSleepEventActive calls that method
 * on each query and returns false when any piece is missing or the call fails. onDisable clears
 * the cached manager and method, so later queries return false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.plugin.Plugin;

public final class BetterSleepingIntegration extends AbstractIntegration {
    public static final String ID = "bettersleeping";

    /**
     * Stays null when the plugin has neither a public getSleepManager method nor a public
     * sleepManager field, or when the lookup yields null; in that case isSleepEventActive always
     * returns false.
     */
    private Object sleepManager;
    private Method isSleepEventActiveMethod;
    private volatile boolean deferSaveDuringSleep = true;
    /**
     * Defer time in milliseconds; positiveLong is given 5000 as the fallback for the configured
     * value.
     */
    private volatile long sleepIoDeferMs = 5000L;

    public BetterSleepingIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "BetterSleeping";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        deferSaveDuringSleep = getConfig().getBoolean("defer_save_during_sleep", true);

        ConfigValidator validator = new ConfigValidator(plugin.getLogger(), ID);
        sleepIoDeferMs = validator.positiveLong("sleep_io_defer_ms",
            getConfig().getLong("sleep_io_defer_ms", 5000L), 5000L);

        Plugin betterSleeping = plugin.getServer().getPluginManager().getPlugin("BetterSleeping");
        if (betterSleeping == null) {
            throw new IllegalStateException("BetterSleeping plugin instance not found");
        }

        // Prefer the getter, fall back to a public field
        try {
            Method getSleepManager = betterSleeping.getClass().getMethod("getSleepManager");
            sleepManager = getSleepManager.invoke(betterSleeping);
        } catch (NoSuchMethodException ignored) {
            try {
                // getField finds only public fields, declared or inherited, so a private
                // sleepManager field still leads to null.
                sleepManager = betterSleeping.getClass().getField("sleepManager").get(betterSleeping);
            } catch (NoSuchFieldException innerIgnored) {
                sleepManager = null;
            }
        }

        if (sleepManager != null) {
            try {
                // Looked up on the manager's runtime class once here, then reused on every query
                // instead of being found again.
                isSleepEventActiveMethod = sleepManager.getClass().getMethod("isSleepEventActive");
            } catch (NoSuchMethodException ignored) {
                isSleepEventActiveMethod = null;
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        sleepManager = null;
        isSleepEventActiveMethod = null;
    }

    public boolean isSleepEventActive() {
        if (sleepManager == null || isSleepEventActiveMethod == null) {
            return false;
        }

        try {
            Object result = isSleepEventActiveMethod.invoke(sleepManager);
            // A null or non-Boolean return counts as no sleep event, the same as an exception from
            // the call.
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean deferSaveDuringSleep() {
        return deferSaveDuringSleep;
    }

    public long sleepIoDeferMs() {
        return sleepIoDeferMs;
    }
}
