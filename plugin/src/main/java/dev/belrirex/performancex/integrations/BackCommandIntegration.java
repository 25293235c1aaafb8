/*
 * Links the integration framework to a server plugin registered as "BackCommand". Enabling only
 * verifies the plugin is loaded and throws otherwise. Disabling has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BackCommandIntegration extends AbstractIntegration {

    public static final String ID = "backcommand";

    public BackCommandIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "BackCommand";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // pluginName() is the lookup key, keeping the check and the reported name in step.
        Plugin p = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) {
            throw new Exception("BackCommand not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
