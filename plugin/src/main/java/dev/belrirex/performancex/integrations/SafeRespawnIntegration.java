/*
 * Confirms on enable that a plugin registered as "SafeRespawn" is loaded and throws an Exception
 * when it is not; no state is kept, so disable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * SafeRespawn support.
 */
public final class SafeRespawnIntegration extends AbstractIntegration {

    /**
     * onEnable looks up a literal that matches pluginName(), not this id, so renaming the plugin
     * means changing both strings.
     */
    public static final String ID = "saferespawn";

    public SafeRespawnIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "SafeRespawn"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin sr = plugin.getServer().getPluginManager().getPlugin("SafeRespawn");
        if (sr == null) throw new Exception("SafeRespawn not found");
    }

    @Override protected void onDisable() throws Exception {}
}
