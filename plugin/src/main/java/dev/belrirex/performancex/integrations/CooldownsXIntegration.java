/*
 * Integration for the CooldownsX plugin. On enable it caches whether cooldown recalculation should
 * be deferred on lag, then requires the plugin to be loaded. Callers read the flag through
 * deferCooldownRecalcOnLag().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CooldownsXIntegration extends AbstractIntegration {
    public static final String ID = "cooldownsx";
    /**
     * Volatile so the value written in onEnable() is seen by readers on other threads. It defaults
     * to false until then.
     */
    private volatile boolean deferCooldownRecalcOnLag;

    public CooldownsXIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CooldownsX";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Set before the presence check, defaulting to true when the key is absent, so a failed
        // enable still updates it.
        deferCooldownRecalcOnLag = getConfig().getBoolean("defer_cooldown_recalc_on_lag", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("CooldownsX");
        if (target == null) {
            throw new Exception("CooldownsX plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    /**
     * Returns the value from the most recent onEnable(). It is not reset on disable.
     */
    public boolean deferCooldownRecalcOnLag() {
        return deferCooldownRecalcOnLag;
    }
}
