/*
 * Registers NuVotifier as an integration. Enabling it only checks that a plugin of that name is
 * loaded, and there are no settings to read or resources to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class NuVotifierIntegration extends AbstractIntegration {
    public static final String ID = "nuvotifier";

    public NuVotifierIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "NuVotifier"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup is by plugin name. A null result makes onEnable throw, so enabling fails.
        if (plugin.getServer().getPluginManager().getPlugin("NuVotifier") == null) {
            throw new Exception("NuVotifier not found");
        }
    }

    @Override
    protected void onDisable() throws Exception { }
}
