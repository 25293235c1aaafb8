/*
 * Checks at enable time that a plugin registered as "OresAndResources" is loaded, and otherwise
 * holds no state or behaviour of its own.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration for the OresAndResources plugin.
 */
public final class OresAndResourcesIntegration extends AbstractIntegration {
    public static final String ID = "oresandresources";

    public OresAndResourcesIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "OresAndResources"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup name is a separate literal from pluginName(), so renaming one does not change
        // the other.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("OresAndResources");
        // A missing plugin leaves onEnable as an exception rather than a logged warning.
        if (p == null) throw new Exception("OresAndResources not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
