/*
 * Confirms that CreeperHeal is present when enabled and does nothing else. id() returns the
 * lowercase ID constant, while pluginName() gives the name that is looked up.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CreeperHealIntegration extends AbstractIntegration {

    public static final String ID = "creeperheal";

    public CreeperHealIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CreeperHeal"; }
    @Override public String id() { return ID; }

    @Override protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CreeperHeal");
        // A missing plugin makes onEnable throw, which is the only way this integration can fail.
        if (p == null) throw new Exception("CreeperHeal not found");
    }

    @Override protected void onDisable() throws Exception {}
}
