/*
 * Registers the HarvestCraft integration. Its enable step only confirms that a plugin named
 * HarvestCraft is loaded, and it has no config, state or cleanup to manage.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with HarvestCraft.
 *
 * Only checks that the HarvestCraft plugin is present; this integration just
 * establishes the registration.
 */
public final class HarvestCraftIntegration extends AbstractIntegration {

    public static final String ID = "harvestcraft";

    public HarvestCraftIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "HarvestCraft"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("HarvestCraft");
        // The name must match the loaded plugin exactly. When the lookup returns null, the
        // exception propagates out of onEnable and enabling fails.
        if (p == null) throw new Exception("HarvestCraft not found");
    }

    @Override
    protected void onDisable() throws Exception { /* no-op */ }
}
