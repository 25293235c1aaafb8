/*
 * Enabling succeeds only when a plugin named AntiGlitch is loaded and throws otherwise. Nothing is
 * read from the plugin and no state is kept, so disabling has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** Presence recorded; no API access. */
public final class AntiGlitchIntegration extends AbstractIntegration {

    public static final String ID = "antiglitch";

    public AntiGlitchIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "AntiGlitch"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("AntiGlitch");
        // The lookup uses the exact registered plugin name.
        if (p == null) throw new Exception("AntiGlitch not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
