/*
 * Verifies that the SkyFactions server plugin is present: onEnable fetches it by name from the
 * plugin manager and throws if the lookup yields null.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Presence-only hook. It holds no state and calls nothing in SkyFactions, so disabling has nothing to
 * release.
 */
public final class SkyFactionsIntegration extends AbstractIntegration {

    public static final String ID = "skyfactions";

    public SkyFactionsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "SkyFactions"; }
    /**
     * The id is lowercase, while pluginName holds the cased name the lookup matches.
     */
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // This literal duplicates pluginName() rather than calling it, so keep the two in step;
        // null here means no plugin with that name is loaded.
        Plugin target = plugin.getServer().getPluginManager().getPlugin("SkyFactions");
        if (target == null) throw new Exception("SkyFactions not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
