/*
 * Integration that throws on enable unless a plugin named "ShopBridge" is loaded; it keeps no
 * reference to that plugin and has no config or disable logic.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class ShopBridgeIntegration extends AbstractIntegration {

    public static final String ID = "shopbridge";
    public ShopBridgeIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "ShopBridge"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Only a null check is done here, so a loaded but disabled plugin of this name still
        // passes.
        if (plugin.getServer().getPluginManager().getPlugin("ShopBridge") == null)
            throw new Exception("ShopBridge not found");
    }

    @Override protected void onDisable() throws Exception { }
}
