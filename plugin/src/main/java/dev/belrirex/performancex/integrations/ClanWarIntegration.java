/*
 * Confirms during enable that a plugin named ClanWar is loaded, holding no configuration or state
 * of its own.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * ClanWar integration (no config flags). Enables only if the
 * ClanWar plugin is present.
 */
public final class ClanWarIntegration extends AbstractIntegration {

    public static final String ID = "clanwar";

    public ClanWarIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ClanWar"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The name passed here is the same string that pluginName() returns. A null from the
        // plugin manager throws out of onEnable, and nothing needs cleanup on disable.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ClanWar");
        if (p == null) throw new Exception("ClanWar not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
