package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Optional integration marker for {@code TerritoryWar}. Enabling only requires the
 * plugin to be loaded; no API wrapper is exposed.
 */
public final class TerritoryWarIntegration extends AbstractIntegration {

    public static final String ID = "territorywar";

    public TerritoryWarIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TerritoryWar";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Presence is checked by the exact plugin name "TerritoryWar"; throwing makes enabling
        // fail. Nothing is stored, so onDisable has nothing to release.
        final Plugin p = this.plugin.getServer().getPluginManager().getPlugin("TerritoryWar");
        if (p == null) throw new Exception("TerritoryWar not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
