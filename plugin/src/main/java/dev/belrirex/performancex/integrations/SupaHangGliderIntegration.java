/*
 * Confirms during enable that a plugin named "SupaHangGlider" is loaded, throwing if it is not.
 * The class keeps no state; beyond that check it only supplies a fixed display name and id.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Soft-depend shim — confirms the {@code SupaHangGlider} plugin is present; applies no
 * optimization policy of its own.
 */
public final class SupaHangGliderIntegration extends AbstractIntegration {

    public static final String ID = "supahangglider";

    public SupaHangGliderIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        // Identical to the string looked up in onEnable. If the name is changed, both places need
        // updating.
        return "SupaHangGlider";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("SupaHangGlider");
        // A null result means no plugin with this exact name is registered. Success stores
        // nothing, so onDisable has nothing to release.
        if (p == null) {
            throw new Exception("SupaHangGlider not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
