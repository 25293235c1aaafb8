/*
 * Enables only when the server has a plugin named AdvancedNPC loaded. The integration reads no
 * config and holds no references, which is why onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AdvancedNPCIntegration extends AbstractIntegration {

    public static final String ID = "advancednpc";

    public AdvancedNPCIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AdvancedNPC";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("AdvancedNPC");
        // The exception ends onEnable, and no state has been created that would need cleaning up.
        if (p == null) throw new Exception("AdvancedNPC not found");
    }

    @Override
    protected void onDisable() throws Exception {
        // No-op
    }
}
