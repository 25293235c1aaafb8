package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with GuildMaster.
 *
 * Exposes whether entities in guild regions should be protected from
 * PerformanceX's entity culling and limiter.
 */
public final class GuildMasterIntegration extends AbstractIntegration {

    public static final String ID = "guildmaster";

    /**
     * Volatile so a value written by onEnable is visible to reader threads without locking.
     */
    private volatile boolean protectGuildRegionEntities;

    public GuildMasterIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "GuildMaster"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Defaults to true, so region entities stay protected when the key is absent.
        protectGuildRegionEntities = getConfig().getBoolean(
                "protect_guild_region_entities", true);

        // Verify the plugin is actually present.
        final Plugin target = plugin.getServer()
                .getPluginManager().getPlugin("GuildMaster");
        // The flag is already read when this throws, so a failed enable leaves it set from config.
        if (target == null) throw new Exception("GuildMaster plugin not found");
    }

    @Override
    protected void onDisable() throws Exception { /* no-op */ }

    public boolean protectGuildRegionEntities() { return protectGuildRegionEntities; }
}
