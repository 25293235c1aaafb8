package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * ExcellentShop — exclusion of shop display entities from culling/stacking.
 *
 * <p>No reflection into ExcellentShop is used — the integration checks that the
 * plugin is present and stores the config-driven
 * {@code exclude_shop_display_entities} flag.
 */
public final class ExcellentShopIntegration extends AbstractIntegration {

    public static final String ID = "excellentshop";

    // Config value, volatile for cross-thread visibility.
    private volatile boolean excludeShopDisplayEntities;

    /**
     * Creates the integration bound to the given plugin.
     *
     * @param plugin the owning PerformanceX plugin instance
     */
    public ExcellentShopIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "ExcellentShop"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Defaults to true and is stored before the presence check, so the value is set even when
        // the check below throws.
        excludeShopDisplayEntities = getConfig().getBoolean("exclude_shop_display_entities", true);

        // Verify the plugin is present
        Plugin target = plugin.getServer().getPluginManager().getPlugin("ExcellentShop");
        // Looked up by the exact Bukkit plugin name. A null result throws out of onEnable.
        if (target == null) {
            throw new Exception("ExcellentShop plugin not found");
        }
    }

    /**
     * Enabling keeps no references, so there is nothing to release.
     */
    @Override
    protected void onDisable() throws Exception {}

    // ── Public API ───────────────────────────────────────────────────────────

    /**
     * Returns {@code true} if shop display entity exclusion is enabled.
     */
    public boolean excludeShopDisplayEntities() { return excludeShopDisplayEntities; }

}
