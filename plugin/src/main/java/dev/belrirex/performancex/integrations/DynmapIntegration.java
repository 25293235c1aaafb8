/*
 * Stateless integration for dynmap. Enabling checks that a plugin registered under the lowercase
 * name dynmap is loaded and throws an Exception otherwise; disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class DynmapIntegration extends AbstractIntegration {

    public static final String ID = "dynmap";

    public DynmapIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "dynmap";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // This literal matches pluginName(), which is also lowercase, so keep the two in step.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("dynmap");
        if (p == null) {
            throw new Exception("dynmap not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // no-op
    }

    /**
     * TPS update hook; currently does nothing.
     */
    public void onTpsUpdate(double tps) {
    }
}
