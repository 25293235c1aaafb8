/*
 * Confirms during enable that a plugin registered as UltimateSkyBlock is loaded, and keeps no
 * state or calls into it afterwards.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class UltimateSkyBlockIntegration extends AbstractIntegration {

    public static final String ID = "ultimateskyblock";

    public UltimateSkyBlockIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "UltimateSkyBlock"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact registered name; a null result means no such plugin, and the
        // thrown exception ends onEnable.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("UltimateSkyBlock");
        if (p == null) throw new Exception("UltimateSkyBlock not found");
    }

    @Override protected void onDisable() throws Exception {}
}
