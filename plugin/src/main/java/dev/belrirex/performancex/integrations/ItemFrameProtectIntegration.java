/*
 * Activates only when a plugin named ItemFrameProtect is loaded, and keeps no state of its own.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ItemFrameProtectIntegration extends AbstractIntegration {

    public static final String ID = "itemframeprotect";

    public ItemFrameProtectIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "ItemFrameProtect"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ItemFrameProtect");
        // The exception leaving onEnable is this class's only signal that the plugin is missing.
        if (p == null) throw new Exception("ItemFrameProtect not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
