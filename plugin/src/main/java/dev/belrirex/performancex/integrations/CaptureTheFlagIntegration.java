/*
 * Detection-only wrapper for CaptureTheFlag. onEnable resolves the plugin by name through the
 * server's plugin manager and fails with an exception if it is not installed. There is no state,
 * so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** CaptureTheFlag — detection only. */
public final class CaptureTheFlagIntegration extends AbstractIntegration {
    public static final String ID = "capturetheflag";

    public CaptureTheFlagIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "CaptureTheFlag"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CaptureTheFlag");
        if (p == null) throw new Exception("CaptureTheFlag not found");
    }
    @Override protected void onDisable() throws Exception { /* nothing to unwrap */ }
}
