/*
 * Guards this integration on the presence of the plugin named by pluginName(): onEnable succeeds
 * only when that plugin is loaded, and nothing is kept afterward.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class SocialSpyExtIntegration extends AbstractIntegration {

    public static final String ID = "socialspy_ext";

    public SocialSpyExtIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "SocialSpyExt";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means no loaded plugin has this name, so the exception ends onEnable.
        if (plugin.getServer().getPluginManager().getPlugin("SocialSpyExt") == null) {
            throw new Exception("SocialSpyExt not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
