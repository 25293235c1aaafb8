/*
 * Confirms that the chest plugin is loaded and exposes one toggle saying whether its tiles are
 * excluded. onEnable reads the toggle first and then throws if the plugin is absent.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * WildChests — presence check and toggle for excluding WildChest tiles.
 */
public final class WildChestsIntegration extends AbstractIntegration {

    public static final String ID = "wildchests";

    private volatile boolean excludeWildChestTiles;

    public WildChestsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "WildChests"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A missing key yields true. An instance that never ran onEnable reports false, the
        // field's default.
        excludeWildChestTiles = getConfig().getBoolean("exclude_wild_chest_tiles", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("WildChests");
        if (target == null) {
            throw new Exception("WildChests plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {}

    public boolean excludeWildChestTiles() { return excludeWildChestTiles; }
}
