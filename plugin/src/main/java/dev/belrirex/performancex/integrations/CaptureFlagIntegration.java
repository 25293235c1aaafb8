/*
 * Checks for the CaptureFlag plugin without using any of its features. onEnable throws when the
 * plugin manager has no plugin of that name, and onDisable has nothing to clear.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** CaptureFlag — detection only. */
public final class CaptureFlagIntegration extends AbstractIntegration {
    public static final String ID = "captureflag";

    public CaptureFlagIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "CaptureFlag"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CaptureFlag");
        // Throwing here is the only way this class reports that the plugin is absent.
        if (p == null) throw new Exception("CaptureFlag not found");
    }
    @Override protected void onDisable() throws Exception { /* nothing to unwrap */ }
}
