/*
 * Enables this integration only when CreeperControl is installed, using one plugin-manager lookup
 * by name during onEnable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CreeperControlIntegration extends AbstractIntegration {

    public static final String ID = "creepercontrol";

    public CreeperControlIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CreeperControl"; }
    @Override public String id() { return ID; }

    @Override protected void onEnable() throws Exception {
        // The literal repeats pluginName(). If the two drift apart, the name looked up and the
        // name reported would differ.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CreeperControl");
        if (p == null) throw new Exception("CreeperControl not found");
    }

    /**
     * Empty because onEnable stores nothing that needs releasing.
     */
    @Override protected void onDisable() throws Exception {}
}
