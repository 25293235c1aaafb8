/*
 * Enables the FFAArena integration only if the server's plugin manager returns a plugin named
 * FFAArena, and a null lookup throws an Exception. Nothing is stored, so disabling has nothing to
 * release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class FFAArenaIntegration extends AbstractIntegration {
    public static final String ID = "ffaarena";
    public FFAArenaIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "FFAArena"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("FFAArena") == null) throw new Exception("FFAArena not found");
    }
    @Override protected void onDisable() throws Exception {}
}
