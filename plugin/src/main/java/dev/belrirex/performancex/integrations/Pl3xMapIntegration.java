/*
 * Enables only when the plugin manager knows a plugin called Pl3xMap, and throws otherwise. The
 * class stores nothing, so its disable step is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration detecting the {@code Pl3xMap} plugin.
 */
public final class Pl3xMapIntegration extends AbstractIntegration {
    public static final String ID = "pl3xmap";

    public Pl3xMapIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "Pl3xMap"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The name is passed exactly as written, so it must stay in step with pluginName() above.
        Plugin target = plugin.getServer().getPluginManager().getPlugin("Pl3xMap");
        if (target == null) throw new Exception("Pl3xMap not found");
    }

    @Override protected void onDisable() throws Exception {}
}
