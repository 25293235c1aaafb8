package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with Harvest.
 *
 * Only checks that the Harvest plugin is present; this integration just
 * establishes the registration.
 */
public final class HarvestIntegration extends AbstractIntegration {

    public static final String ID = "harvest";

    public HarvestIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "Harvest"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("Harvest");
        // A plugin registered only as "HarvestCraft" does not satisfy this lookup for "Harvest".
        if (p == null) throw new Exception("Harvest not found");
    }

    @Override
    protected void onDisable() throws Exception { /* no-op */ }
}
