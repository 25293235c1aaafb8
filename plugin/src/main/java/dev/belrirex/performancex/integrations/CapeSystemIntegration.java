/*
 * Only confirms that CapeSystem is loaded: onEnable asks the plugin manager for it by name and
 * throws if it is missing. No handles or settings are kept, so disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/** CapeSystem integration detection-only. */
public final class CapeSystemIntegration extends AbstractIntegration {
    public static final String ID = "capesystem";

    public CapeSystemIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "CapeSystem"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("CapeSystem") == null)
            throw new Exception("CapeSystem not found");
    }
    @Override protected void onDisable() throws Exception { /* nothing to unwrap */ }
}
