/*
 * Succeeds in enabling only if a plugin named RunicAdditions is loaded. It stores no references
 * and registers no listeners, so there is nothing for onDisable to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class RunicAdditionsIntegration extends AbstractIntegration {

    public static final String ID = "runicadditions";

    public RunicAdditionsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "RunicAdditions"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("RunicAdditions");
        // If the lookup yields null, onEnable exits with an exception; otherwise the reference
        // goes out of scope without further use.
        if (target == null) throw new Exception("RunicAdditions not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
