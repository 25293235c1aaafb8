/*
 * Enables only while a plugin registered as EpicHeads is present; it reads no config and holds no
 * state, so there is nothing to clear on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EpicHeadsIntegration extends AbstractIntegration {
    public static final String ID = "epicheads";

    public EpicHeadsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "EpicHeads";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A missing plugin yields null here, which fails enabling with an exception.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("EpicHeads");
        if (p == null) {
            throw new Exception("EpicHeads not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
