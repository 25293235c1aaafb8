/*
 * Verifies that a plugin registered as AdminSound is present on the server. A null result from the
 * plugin manager makes onEnable throw an Exception. Since no reference is kept, onDisable has
 * nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AdminSoundIntegration extends AbstractIntegration {

    public static final String ID = "adminsound";

    public AdminSoundIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "AdminSound"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("AdminSound");
        if (target == null) throw new Exception("AdminSound not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
