/*
 * Presence-only integration for ViaBackwards. It keeps no state and reads no settings.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ViaBackwardsIntegration extends AbstractIntegration {

    public static final String ID = "viabackwards";

    public ViaBackwardsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "ViaBackwards"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means no plugin of that name is loaded. Throwing is how enabling fails
        // here, and onDisable has nothing to undo.
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("ViaBackwards");
        if (p == null) throw new Exception("ViaBackwards not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
