/*
 * Declares the hoverboard integration. Enabling only verifies that a plugin named HoverBoard is
 * loaded and throws otherwise, and there is no state to clear on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class HoverBoardIntegration extends AbstractIntegration {

    public static final String ID = "hoverboard";
    public HoverBoardIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "HoverBoard"; }

    @Override
    protected void onEnable() throws Exception {
        // Only the null result matters here; the plugin reference is not stored.
        if (plugin.getServer().getPluginManager().getPlugin("HoverBoard") == null) {
            throw new Exception("HoverBoard not found");
        }
    }
    @Override protected void onDisable() throws Exception {}
}
