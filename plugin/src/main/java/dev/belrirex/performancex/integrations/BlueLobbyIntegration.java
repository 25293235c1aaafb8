/*
 * Confirms during enable that a plugin registered under the name "BlueLobby" is loaded, and fails
 * enable with an Exception when it is not. The class holds no state, so disabling has nothing to
 * undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration: BlueLobby
 *
 * Only verifies that the BlueLobby plugin is installed.
 */
public final class BlueLobbyIntegration extends AbstractIntegration {

    /**
     * Lower-case key returned by id(); the exact-case name "BlueLobby" is used separately for the
     * plugin lookup.
     */
    public static final String ID = "bluelobby";

    public BlueLobbyIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "BlueLobby"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        var pm = plugin.getServer().getPluginManager();
        // getPluginManager().getPlugin returns null when no plugin is registered under this name,
        // which is the only case that fails enable here.
        Plugin bl = pm.getPlugin("BlueLobby");
        if (bl == null) throw new Exception("BlueLobby not found");
    }

    @Override
    protected void onDisable() throws Exception {
        // No managed mutable state to clean up.
    }
}
