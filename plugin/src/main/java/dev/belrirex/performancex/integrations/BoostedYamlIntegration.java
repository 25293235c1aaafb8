/*
 * Requires a plugin registered as "BoostedYAML" during enable and throws an Exception when it is
 * missing. isLibraryAvailable does not consult that check.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration: BoostedYAML
 *
 * Only verifies that the BoostedYAML plugin is installed.
 */
public final class BoostedYamlIntegration extends AbstractIntegration {

    /**
     * Lower-case key returned by id(); the lookup uses the exact-case name "BoostedYAML".
     */
    public static final String ID = "boostedyaml";

    public BoostedYamlIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "BoostedYAML"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        getConfig().getBoolean("enabled", true);
        // A null result means BoostedYAML is not registered, and enable stops with an Exception.
        Plugin bootYaml = plugin.getServer().getPluginManager().getPlugin("BoostedYAML");
        if (bootYaml == null) throw new Exception("BoostedYAML plugin not found");
    }

    @Override protected void onDisable() throws Exception { }

    /**
     * Returns true on every call, whether onEnable has run and whatever its outcome.
     */
    public boolean isLibraryAvailable() {
        return true;
    }
}
