/*
 * Pure presence check for CratesPlus. It reads no configuration and keeps no fields, so all it
 * does is the lookup in onEnable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CratesPlusIntegration extends AbstractIntegration {

    public static final String ID = "cratesplus";

    public CratesPlusIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CratesPlus"; }
    @Override public String id() { return ID; }

    @Override protected void onEnable() throws Exception {
        // The lookup uses this exact literal, which must stay in step with pluginName(). A null
        // result means no plugin by that name is loaded.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CratesPlus");
        if (p == null) throw new Exception("CratesPlus not found");
    }

    @Override protected void onDisable() throws Exception {}
}
