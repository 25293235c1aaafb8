package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Castle integration — protect castle entities.
 *
 * Only detects the plugin and exposes the {@code protect_castle_entities}
 * config flag; cleanup is a no-op.
 */
public final class CastleIntegration extends AbstractIntegration {

    public static final String ID = "castle";

    private volatile boolean protectCastleEntities;

    public CastleIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "Castle"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the plugin check, so it is set even when enabling then fails.
        // The default is true.
        protectCastleEntities = getConfig().getBoolean("protect_castle_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("Castle");
        if (target == null) throw new Exception("Castle plugin not found");
    }

    @Override protected void onDisable() throws Exception { /* nothing to unwrap */ }

    /**
     * This returns false until onEnable has run, because the field starts false while the config
     * default is true.
     */
    public boolean protectCastleEntities() { return protectCastleEntities; }
}
