/*
 * Checks that PlayerWarps is loaded and holds a configured flag that tells callers whether warp
 * hologram entities should be excluded. The flag is read once each time the integration is
 * enabled.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Optional hologram exclusion for entity culling.
 */
public final class PlayerWarpsIntegration extends AbstractIntegration {

    public static final String ID = "playerwarps";

    private volatile boolean excludeWarpHologramEntities;

    public PlayerWarpsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerWarps"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the value is already set even when enable then fails
        // because the plugin is missing.
        excludeWarpHologramEntities = getConfig().getBoolean("exclude_warp_hologram_entities", true);

        Plugin target = plugin.getServer().getPluginManager().getPlugin("PlayerWarps");
        if (target == null) throw new Exception("PlayerWarps plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {}

    public boolean isExcludeWarpHologramEntities() { return excludeWarpHologramEntities; }
}
