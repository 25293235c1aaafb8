/*
 * Links the integration framework to a server plugin registered as "BackupSystem". Enabling is a
 * presence check that throws when the plugin is missing, and no state is kept.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BackupSystemIntegration extends AbstractIntegration {

    public static final String ID = "backupsystem";

    public BackupSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "BackupSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The name comes from pluginName(), so renaming there also changes which plugin is
        // required.
        Plugin p = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) {
            throw new Exception("BackupSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
