/*
 * Checks at enable time that a plugin named ClanSystem is loaded. With no config and no fields
 * besides its id, onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * ClanSystem integration (no config flags). Enables only if
 * the ClanSystem plugin is present.
 */
public final class ClanSystemIntegration extends AbstractIntegration {

    public static final String ID = "clansystem";

    public ClanSystemIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ClanSystem"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Only a null lookup result fails the check, ending onEnable with an exception; the plugin
        // object that is found is not kept.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ClanSystem");
        if (p == null) throw new Exception("ClanSystem not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
