/*
 * Looks up a plugin named MineKit on enable and throws when it is missing, keeping no reference
 * afterwards.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * MineKit integration.
 *
 * <p>Detects MineKit on the server. Plugin presence tracked only.</p>
 */
public final class MineKitIntegration extends AbstractIntegration {

    public static final String ID = "minekit";

    public MineKitIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MineKit"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("MineKit");
        // The plugin object is only null-tested; its absence makes enabling fail.
        if (p == null) throw new Exception("MineKit not found");
    }

    /**
     * Empty, since enabling holds on to nothing.
     */
    @Override
    protected void onDisable() throws Exception {
    }
}
