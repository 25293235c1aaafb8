/*
 * Provides the huskclaims integration, which checks at enable time that a plugin named HuskClaims
 * is loaded and throws if not. It stores nothing, and its disable step is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class HuskClaimsIntegration extends AbstractIntegration {

    public static final String ID = "huskclaims";
    public HuskClaimsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "HuskClaims"; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("HuskClaims");
        // A null lookup here is the only failure path; the found plugin object is not kept.
        if (p == null) throw new Exception("HuskClaims not found");
    }
    @Override protected void onDisable() throws Exception {}
}
