/*
 * Checks during enable that a plugin named CitizensCMD is loaded, keeping no reference to it and
 * no other state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * CitizensCMD integration (no config flags). Enables only if
 * CitizensCMD plugin is present.
 */
public final class CitizensCMDIntegration extends AbstractIntegration {

    public static final String ID = "citizenscmd";

    public CitizensCMDIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CitizensCMD"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup result is compared with null directly rather than stored. A null throws out
        // of onEnable, and onDisable has nothing to release.
        if (plugin.getServer().getPluginManager().getPlugin("CitizensCMD") == null) {
            throw new Exception("CitizensCMD not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
