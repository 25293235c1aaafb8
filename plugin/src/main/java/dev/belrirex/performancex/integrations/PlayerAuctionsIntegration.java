/*
 * Checks during enable that a plugin named PlayerAuctions is present, and throws if the lookup
 * returns null. There are no fields and no cleanup on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration detecting the {@code PlayerAuctions} plugin.
 */
public final class PlayerAuctionsIntegration extends AbstractIntegration {
    public static final String ID = "playerauctions";

    public PlayerAuctionsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerAuctions"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The returned plugin is only tested for null, not used further.
        Plugin target = plugin.getServer().getPluginManager().getPlugin("PlayerAuctions");
        if (target == null) throw new Exception("PlayerAuctions not found");
    }

    @Override protected void onDisable() throws Exception {}
}
