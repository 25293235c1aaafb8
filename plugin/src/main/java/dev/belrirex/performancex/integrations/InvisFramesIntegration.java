/*
 * Has no settings of its own: enabling only checks that a plugin registered as InvisFrames is
 * loaded, and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class InvisFramesIntegration extends AbstractIntegration {
    public static final String ID = "invisframes";
    public InvisFramesIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "InvisFrames"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("InvisFrames");
        // A null lookup means no plugin of that name is loaded; the exception propagates out of
        // onEnable and enabling fails.
        if (p == null) throw new Exception("InvisFrames not found");
    }
    @Override protected void onDisable() throws Exception {}
}
