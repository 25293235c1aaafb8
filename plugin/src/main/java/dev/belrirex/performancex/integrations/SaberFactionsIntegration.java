/*
 * Checks during enable that a plugin named SaberFactions is installed and loaded, and does nothing
 * more. With no fields or hooks, onDisable is left empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class SaberFactionsIntegration extends AbstractIntegration {

    public static final String ID = "saberfactions";

    public SaberFactionsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "SaberFactions"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("SaberFactions");
        // A missing SaberFactions makes onEnable throw; a found one is tested for null and then
        // discarded.
        if (target == null) throw new Exception("SaberFactions not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
