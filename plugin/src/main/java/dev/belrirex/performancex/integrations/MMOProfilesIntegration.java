/*
 * Acts as a presence check only: enabling succeeds when a plugin named MMOProfiles is loaded,
 * otherwise onEnable throws, and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class MMOProfilesIntegration extends AbstractIntegration {
    public static final String ID = "mmoprofiles";

    public MMOProfilesIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "MMOProfiles"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin target = plugin.getServer().getPluginManager().getPlugin("MMOProfiles");
        if (target == null) {
            throw new Exception("MMOProfiles not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
