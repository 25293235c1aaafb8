/*
 * Guards the TeamSystem integration on the presence of a plugin registered as TeamSystem. A
 * missing plugin makes enabling throw, and a present one is not kept, so disable has no work.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Optional integration marker for **TeamSystem**. Enabling only requires the
 * plugin to be loaded; no API wrapper is exposed.
 */
public final class TeamSystemIntegration extends AbstractIntegration {

    public static final String ID = "teamsystem";

    public TeamSystemIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TeamSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        final Plugin p = this.plugin.getServer().getPluginManager().getPlugin("TeamSystem");
        // The found plugin is used only for this null check and never stored, so no reference
        // survives enabling.
        if (p == null) throw new Exception("TeamSystem not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
