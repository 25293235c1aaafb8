/*
 * Presence-only integration for Votifier. It holds no fields and reads no settings.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class VotifierIntegration extends AbstractIntegration {

    public static final String ID = "votifier";

    public VotifierIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "Votifier"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means no plugin with this exact name is loaded. Throwing stops the enable,
        // and disabling needs no cleanup.
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("Votifier");
        if (p == null) throw new Exception("Votifier not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
