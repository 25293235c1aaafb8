/*
 * Confirms during enable that a plugin registered as "CMIHologram" is loaded and throws an
 * Exception when it is not. The class holds no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration: CMIHologram
 *
 * Only verifies that the CMIHologram plugin is installed.
 */
public final class CMIHologramsIntegration extends AbstractIntegration {

    /**
     * Lower-case key returned by id(), separate from the exact-case name "CMIHologram" used in the
     * lookup.
     */
    public static final String ID = "cmihologram";

    public CMIHologramsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "CMIHologram"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null return from getPlugin is the only condition that fails enable here.
        Plugin cmi = plugin.getServer().getPluginManager().getPlugin("CMIHologram");
        if (cmi == null) throw new Exception("CMIHologram not found");
    }

    @Override protected void onDisable() throws Exception { }
}
