/*
 * Connects the id "commandblacklist" to a plugin called CommandBlacklist and only verifies, on
 * enable, that it is loaded; onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class CommandBlacklistIntegration extends AbstractIntegration {

    public static final String ID = "commandblacklist";

    public CommandBlacklistIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CommandBlacklist";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // getPlugin returns null for an unloaded name, and that null turns into an exception that
        // fails enable.
        if (plugin.getServer().getPluginManager().getPlugin("CommandBlacklist") == null) {
            throw new Exception("CommandBlacklist not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

}
