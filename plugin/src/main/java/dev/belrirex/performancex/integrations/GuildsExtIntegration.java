/*
 * Registers the Guilds integration. Its enable step only confirms that a plugin named Guilds is
 * loaded, and it has no config, state or cleanup.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration for Guilds. Only checks that the Guilds plugin is present.
 */
public final class GuildsExtIntegration extends AbstractIntegration {

    public static final String ID = "guilds_ext";

    public GuildsExtIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "Guilds"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The plugin manager returns null when no plugin of that exact name is loaded, so the
        // exception propagates out of onEnable and enabling fails.
        if (plugin.getServer().getPluginManager().getPlugin("Guilds") == null) {
            throw new Exception("Guilds not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        /* nothing */
    }
}
