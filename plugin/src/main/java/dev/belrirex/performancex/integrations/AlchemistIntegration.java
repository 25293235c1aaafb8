/*
 * Looks up a plugin named Alchemist through the plugin manager and throws from onEnable when it is
 * absent, which is the whole enable step. The result is not stored, so onDisable has nothing to
 * undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

@SuppressWarnings("unused")
public final class AlchemistIntegration extends AbstractIntegration {

    public static final String ID = "alchemist";

    public AlchemistIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Alchemist";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin alchemistPlugin = plugin.getServer().getPluginManager().getPlugin("Alchemist");
        if (alchemistPlugin == null) {
            throw new Exception("Alchemist not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
