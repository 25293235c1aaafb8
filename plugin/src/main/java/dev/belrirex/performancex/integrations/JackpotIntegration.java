/*
 * Activates only when a plugin named Jackpot is loaded, and keeps no state of its own.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class JackpotIntegration extends AbstractIntegration {

    public static final String ID = "jackpot";

    public JackpotIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Jackpot"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Just validate Jackpot is present as a plugin
        if (plugin.getServer().getPluginManager().getPlugin("Jackpot") == null) {
            // The exception leaving onEnable is this class's only signal that Jackpot is missing.
            throw new Exception("Jackpot not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {}

}
