package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Optional integration marker for **TabList**. Enabling only requires the
 * plugin to be loaded; no API wrapper is exposed.
 */
public final class TabListIntegration extends AbstractIntegration {

    public static final String ID = "tablist";

    public TabListIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TabList";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Presence is checked by the exact plugin name "TabList"; throwing makes enabling fail.
        // Nothing is stored, so onDisable has nothing to clear.
        final Plugin p = this.plugin.getServer().getPluginManager().getPlugin("TabList");
        if (p == null) throw new Exception("TabList not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
