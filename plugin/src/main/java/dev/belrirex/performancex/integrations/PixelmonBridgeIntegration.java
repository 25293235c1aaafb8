/*
 * Checks during enable that a plugin named PixelmonBridge is present on the server, and throws if
 * the plugin manager returns nothing. There is no state to keep or clean up.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration detecting the {@code PixelmonBridge} plugin.
 */
public final class PixelmonBridgeIntegration extends AbstractIntegration {
    public static final String ID = "pixelmonbridge";

    public PixelmonBridgeIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PixelmonBridge"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("PixelmonBridge");
        // A null from getPlugin is the only failure case here, and it ends enable with this
        // message.
        if (target == null) throw new Exception("PixelmonBridge not found");
    }

    @Override protected void onDisable() throws Exception {}
}
