/*
 * Requires a plugin registered as AjLeaderboardsExt on the server and throws from onEnable when
 * the plugin manager does not return it. No fields are kept, so enabling is only a presence check
 * and onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

@SuppressWarnings({"unused"})
public final class AjLeaderboardsExtIntegration extends AbstractIntegration {

    public static final String ID = "ajleaderboards_ext";

    public AjLeaderboardsExtIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AjLeaderboardsExt";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("AjLeaderboardsExt") == null) {
            throw new Exception("AjLeaderboardsExt not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
