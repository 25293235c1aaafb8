/*
 * Verifies at enable time that CropControl is loaded, storing nothing. The lookup result only
 * decides whether to throw.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * CropControl integration.
 *
 * Pure detection — enabling fails if CropControl is not installed.
 */
public final class CropControlIntegration extends AbstractIntegration {

    public static final String ID = "cropcontrol";

    public CropControlIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CropControl";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The name comes from pluginName(), so changing it there also changes what is looked up.
        Plugin target = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (target == null) {
            throw new Exception("CropControl not found");
        }
    }

    /**
     * Nothing to tear down, since onEnable neither caches the Plugin nor registers anything.
     */
    @Override
    protected void onDisable() throws Exception {}
}
