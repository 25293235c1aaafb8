/*
 * Enables only if the server reports a plugin named AdvancedRegionProtection. Beyond that check it
 * reads no configuration and keeps no state, so there is nothing for onDisable to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AdvancedRegionProtectionIntegration extends AbstractIntegration {

    public static final String ID = "advancedregionprotection";

    public AdvancedRegionProtectionIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AdvancedRegionProtection";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("AdvancedRegionProtection");
        // Throwing is the failure path of onEnable; the Plugin reference is checked for null and
        // then discarded.
        if (p == null) throw new Exception("AdvancedRegionProtection not found");
    }

    @Override
    protected void onDisable() throws Exception {
        // No-op
    }
}
