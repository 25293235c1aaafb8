/*
 * Checks for the SkyGrinders server plugin: onEnable looks it up by name and turns a missing
 * plugin into an exception.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Presence-only hook. It holds no state and calls nothing in SkyGrinders, so disabling has nothing to
 * release.
 */
public final class SkyGrindersIntegration extends AbstractIntegration {

    public static final String ID = "skygrinders";

    public SkyGrindersIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "SkyGrinders"; }
    /**
     * The lowercase id is separate from the cased name returned by pluginName.
     */
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // This literal repeats pluginName() instead of calling it, so both must be kept equal;
        // getPlugin returns null when no plugin of that name is loaded.
        Plugin target = plugin.getServer().getPluginManager().getPlugin("SkyGrinders");
        if (target == null) throw new Exception("SkyGrinders not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
