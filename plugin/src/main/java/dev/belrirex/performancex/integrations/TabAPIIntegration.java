package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Optional integration marker for **TabAPI**. Enabling only requires the
 * plugin to be loaded; no API wrapper is exposed.
 */
public final class TabAPIIntegration extends AbstractIntegration {

    public static final String ID = "tabapi";

    public TabAPIIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TabAPI";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Presence is checked by the exact plugin name "TabAPI"; throwing makes enabling fail.
        // Nothing is stored, so onDisable has nothing to clear.
        final Plugin p = this.plugin.getServer().getPluginManager().getPlugin("TabAPI");
        if (p == null) throw new Exception("TabAPI not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
