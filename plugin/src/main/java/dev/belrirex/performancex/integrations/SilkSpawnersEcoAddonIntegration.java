/*
 * Integration that only checks on enable that a plugin named "SilkSpawnersEcoAddon" is loaded and
 * throws if it is not; it stores nothing, reads no config and does nothing on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class SilkSpawnersEcoAddonIntegration extends AbstractIntegration {

    public static final String ID = "silkspawnersecoaddon";

    public SilkSpawnersEcoAddonIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "SilkSpawnersEcoAddon"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // This name is matched exactly, so it never matches a plugin with a similar name such as
        // one without the suffix.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("SilkSpawnersEcoAddon");
        if (p == null) throw new Exception("SilkSpawnersEcoAddon not found");
    }

    @Override protected void onDisable() throws Exception { }
}
