/*
 * Registers the bedrockmanage integration, whose enable step only checks that the BedrockManage
 * plugin is loaded. It holds no state and does nothing on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BedrockManageIntegration extends AbstractIntegration {

    public static final String ID = "bedrockmanage";

    public BedrockManageIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "BedrockManage"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Only the plugin's presence matters here; the reference is dropped, and null causes the
        // Exception.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("BedrockManage");
        if (p == null) throw new Exception("BedrockManage not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
