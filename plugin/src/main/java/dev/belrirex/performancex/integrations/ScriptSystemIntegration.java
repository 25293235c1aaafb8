/*
 * On enable, requires a plugin named "ScriptSystem" to be loaded, throwing an Exception otherwise;
 * nothing is held, so disable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class ScriptSystemIntegration extends AbstractIntegration {

    /**
     * Used only by id(); the presence check relies on the literal from pluginName(), which must be
     * kept matching by hand.
     */
    public static final String ID = "scriptsystem";

    public ScriptSystemIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "ScriptSystem"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("ScriptSystem") == null) {
            throw new Exception("ScriptSystem not found");
        }
    }

    @Override protected void onDisable() throws Exception {}
}
