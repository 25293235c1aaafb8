/*
 * Enables only when a plugin named EpicHoppers is registered with the plugin manager; no state is
 * kept, so onDisable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EpicHoppersIntegration extends AbstractIntegration {
    public static final String ID = "epichoppers";

    public EpicHoppersIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "EpicHoppers";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact plugin name; a null result stops enabling with an exception.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("EpicHoppers");
        if (p == null) {
            throw new Exception("EpicHoppers not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
