/*
 * Enables only when a plugin registered as EpicAnchors is present; it reads no config and stores
 * nothing, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EpicAnchorsIntegration extends AbstractIntegration {
    public static final String ID = "epicanchors";

    public EpicAnchorsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "EpicAnchors";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Lookup is by exact plugin name; a null result fails enabling with an exception.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("EpicAnchors");
        if (p == null) {
            throw new Exception("EpicAnchors not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
