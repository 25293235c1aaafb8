/*
 * Lets the CommandWhitelist plugin be enabled as an integration only when a plugin of that exact
 * name is loaded, and throws otherwise. It holds no settings.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class CommandWhitelistIntegration extends AbstractIntegration {
    public static final String ID = "commandwhitelist";

    public CommandWhitelistIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CommandWhitelist";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The literal duplicates pluginName(), so both must change together if the plugin is
        // renamed.
        if (plugin.getServer().getPluginManager().getPlugin("CommandWhitelist") == null)
            throw new Exception("CommandWhitelist not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
