/*
 * Has no settings of its own: enabling only checks that a plugin registered as InfectionPlugin is
 * loaded, and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class InfectionIntegration extends AbstractIntegration {
    public static final String ID = "infection";
    public InfectionIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "InfectionPlugin"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        // The lookup uses the same name that pluginName returns, not the ID; a null result makes
        // onEnable throw.
        if (plugin.getServer().getPluginManager().getPlugin("InfectionPlugin") == null)
            throw new Exception("InfectionPlugin not found");
    }
    @Override protected void onDisable() throws Exception {}
}
