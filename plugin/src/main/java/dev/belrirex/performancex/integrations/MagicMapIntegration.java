/*
 * Enables only when the MagicMap plugin is loaded, and exposes the pause_map_renders_on_lag
 * setting (default true) through pauseMapRendersOnLag().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class MagicMapIntegration extends AbstractIntegration {
    public static final String ID = "magicmap";

    private volatile boolean pauseMapRendersOnLag;

    public MagicMapIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "MagicMap"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The setting is stored before the presence check, so it keeps the configured value even
        // if enabling then fails.
        this.pauseMapRendersOnLag = getConfig().getBoolean("pause_map_renders_on_lag", true);
        final Plugin target = plugin.getServer().getPluginManager().getPlugin("MagicMap");
        if (target == null) {
            throw new Exception("MagicMap plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean pauseMapRendersOnLag() { return pauseMapRendersOnLag; }
}
