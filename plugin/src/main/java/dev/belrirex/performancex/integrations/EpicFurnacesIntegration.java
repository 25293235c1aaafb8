/*
 * Acts as a presence gate for EpicFurnaces: enabling fails when that plugin is not loaded, and
 * onDisable is empty because nothing is stored.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EpicFurnacesIntegration extends AbstractIntegration {
    public static final String ID = "epicfurnaces";

    public EpicFurnacesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "EpicFurnaces";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The plugin is matched by its exact registered name; a null result becomes an exception.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("EpicFurnaces");
        if (p == null) {
            throw new Exception("EpicFurnaces not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
