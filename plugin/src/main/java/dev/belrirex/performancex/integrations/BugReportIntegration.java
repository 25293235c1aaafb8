/*
 * Confirms during enable that a plugin registered as "BugReport" is loaded, and throws an
 * Exception when it is absent. The class holds no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration: BugReport
 *
 * Only verifies that the BugReport plugin is installed.
 */
public final class BugReportIntegration extends AbstractIntegration {

    /**
     * Lower-case key returned by id(), separate from the exact-case name "BugReport" used in the
     * lookup.
     */
    public static final String ID = "bugreport";

    public BugReportIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "BugReport"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null result is the only way this enable step fails.
        Plugin br = plugin.getServer().getPluginManager().getPlugin("BugReport");
        if (br == null) throw new Exception("BugReport not found");
    }

    @Override protected void onDisable() throws Exception { }
}
