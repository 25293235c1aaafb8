/*
 * Enables when the BetterBeds plugin is loaded. It reads skip_sleep_processing_on_lag (default
 * true) for callers of skipSleepProcessingOnLag().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BetterBedsIntegration extends AbstractIntegration {

    public static final String ID = "betterbeds";

    /**
     * volatile so other threads see the value written in onEnable. It is false until then.
     */
    private volatile boolean skipSleepProcessingOnLag;

    public BetterBedsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "BetterBeds"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the plugin check, so the flag holds its new value even when enabling then
        // throws.
        skipSleepProcessingOnLag = getConfig().getBoolean("skip_sleep_processing_on_lag", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("BetterBeds");
        if (target == null) throw new Exception("BetterBeds plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {}

    public boolean skipSleepProcessingOnLag() { return skipSleepProcessingOnLag; }
}
