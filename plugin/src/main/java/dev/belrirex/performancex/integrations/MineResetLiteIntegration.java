/*
 * Enables only if a plugin named MineResetLite is found by the server's plugin manager, throwing
 * otherwise, and stores nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * MineResetLite integration.
 *
 * <p>Detects MineResetLite on the server. Plugin presence tracked only.</p>
 */
public final class MineResetLiteIntegration extends AbstractIntegration {

    public static final String ID = "mineresetlite";

    public MineResetLiteIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MineResetLite"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("MineResetLite");
        // The lookup result is used only for the null test; a missing plugin makes enabling fail.
        if (p == null) throw new Exception("MineResetLite not found");
    }

    /**
     * Empty because no state was taken on enable.
     */
    @Override
    protected void onDisable() throws Exception {
    }
}
