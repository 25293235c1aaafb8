/*
 * Registers OraxenPlus as an integration. Enabling it only checks that a plugin of that name is
 * loaded, and there are no settings to read or resources to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class OraxenPlusIntegration extends AbstractIntegration {
    public static final String ID = "oraxenplus";

    public OraxenPlusIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "OraxenPlus"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup is by plugin name. A null result makes onEnable throw, so enabling fails.
        if (plugin.getServer().getPluginManager().getPlugin("OraxenPlus") == null) {
            throw new Exception("OraxenPlus not found");
        }
    }

    @Override
    protected void onDisable() throws Exception { }
}
