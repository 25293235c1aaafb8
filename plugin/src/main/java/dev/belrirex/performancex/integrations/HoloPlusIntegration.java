/*
 * Confirms on enable that a plugin registered as HoloPlus is loaded, and throws otherwise; it
 * holds no state, reads no config and does nothing on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class HoloPlusIntegration extends AbstractIntegration {
    public static final String ID = "holoplus";

    public HoloPlusIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "HoloPlus"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Only the presence of the plugin matters; the lookup result is not kept.
        if (plugin.getServer().getPluginManager().getPlugin("HoloPlus") == null) {
            throw new Exception("HoloPlus not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
