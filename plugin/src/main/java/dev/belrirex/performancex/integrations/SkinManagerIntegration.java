/*
 * Confirms that the SkinManager server plugin is present: onEnable looks it up by name and throws
 * an exception if the server has no plugin with that name.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Presence-only hook. It holds no state and calls nothing in SkinManager, so disabling has nothing to
 * release.
 */
public final class SkinManagerIntegration extends AbstractIntegration {

    public static final String ID = "skinmanager";

    public SkinManagerIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "SkinManager"; }
    /**
     * The lowercase id differs from pluginName, whose exact casing is the one the lookup needs.
     */
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // This literal duplicates pluginName() rather than calling it, so both must change
        // together; a null result means the plugin is not loaded.
        Plugin target = plugin.getServer().getPluginManager().getPlugin("SkinManager");
        if (target == null) throw new Exception("SkinManager not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
