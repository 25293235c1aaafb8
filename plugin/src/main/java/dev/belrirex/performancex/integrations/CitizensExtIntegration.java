/*
 * Confirms at enable time that a plugin named CitizensExt is loaded. Beyond its id constant it
 * holds no fields, so disable is a no-op.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * CitizensExt integration (no config flags). Enables only if
 * the CitizensExt plugin is present.
 */
public final class CitizensExtIntegration extends AbstractIntegration {

    public static final String ID = "citizensext";

    public CitizensExtIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CitizensExt"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The local reference is used only for the null test, and a missing plugin ends onEnable
        // with an exception.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CitizensExt");
        if (p == null) throw new Exception("CitizensExt not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
