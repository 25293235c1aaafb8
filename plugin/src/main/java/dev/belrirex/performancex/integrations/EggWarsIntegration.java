/*
 * Presence check only: onEnable throws when no plugin named EggWars is registered with the server.
 * onDisable has nothing to release because no state is kept.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EggWarsIntegration extends AbstractIntegration {

    public static final String ID = "eggwars";

    public EggWarsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "EggWars"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("EggWars");
        if (p == null) throw new Exception("EggWars not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
