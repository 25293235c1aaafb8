/*
 * Confirms during enable that a plugin registered as "Bounties" is loaded, and fails enable with
 * an Exception when it is not. The class holds no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration: Bounties
 *
 * Only verifies that the Bounties plugin is installed.
 */
public final class BountiesIntegration extends AbstractIntegration {

    /**
     * Lower-case key returned by id(), separate from the exact-case name "Bounties" used in the
     * lookup.
     */
    public static final String ID = "bounties";

    public BountiesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Bounties"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // getPlugin yields null when no plugin has this registered name, and enable then throws.
        Plugin bounties = plugin.getServer().getPluginManager().getPlugin("Bounties");
        if (bounties == null) throw new Exception("Bounties not found");
    }

    @Override protected void onDisable() throws Exception { }
}
