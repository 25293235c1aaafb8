/*
 * Ties the ExplosionProtection integration to that plugin's presence. Enable asks the server
 * plugin manager for it by name and throws if it is not loaded.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * ExplosionProtection — enables only when the ExplosionProtection plugin is present.
 */
public final class ExplosionProtectionIntegration extends AbstractIntegration {

    public static final String ID = "explosionprotection";

    public ExplosionProtectionIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ExplosionProtection"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Verify the plugin is present
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ExplosionProtection");
        // A null here means no plugin by that exact name is loaded, so enabling fails.
        if (p == null) {
            throw new Exception("ExplosionProtection not found");
        }
    }

    /**
     * Nothing was acquired on enable, so there is nothing to undo.
     */
    @Override protected void onDisable() throws Exception {}
}
