/*
 * Integration for the CommandTimer plugin. On enable it caches whether timer processing should be
 * deferred on lag, then requires the plugin to be present. Callers read the cached flag through
 * deferTimerProcessingOnLag().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CommandTimerIntegration extends AbstractIntegration {
    public static final String ID = "commandtimer";
    /**
     * Volatile for cross-thread visibility of the value written in onEnable(). It reads false
     * before the first enable.
     */
    private volatile boolean deferTimerProcessingOnLag;

    public CommandTimerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CommandTimer";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Read first, defaulting to true when the key is missing, so the flag is updated even if
        // the presence check below throws.
        deferTimerProcessingOnLag = getConfig().getBoolean("defer_timer_processing_on_lag", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("CommandTimer");
        if (target == null) {
            throw new Exception("CommandTimer plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    /**
     * Returns the flag cached by the last onEnable(). Disabling leaves it unchanged.
     */
    public boolean deferTimerProcessingOnLag() {
        return deferTimerProcessingOnLag;
    }
}
