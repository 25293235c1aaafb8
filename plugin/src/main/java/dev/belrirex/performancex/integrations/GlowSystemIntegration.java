/*
 * Adds GlowSystem as a stateless integration. onEnable throws unless a plugin registered under
 * that name is loaded, and onDisable leaves nothing to clean up.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

// GlowSystem — enabling only checks that the plugin is installed.
public final class GlowSystemIntegration extends AbstractIntegration {

    public static final String ID = "glowsystem";

    public GlowSystemIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "GlowSystem"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Without braces, only this throw depends on the null result of the name lookup.
        if (plugin.getServer().getPluginManager().getPlugin("GlowSystem") == null)
            throw new Exception("GlowSystem not found");
    }

    @Override
    protected void onDisable() throws Exception { /* nothing to release */ }
}
