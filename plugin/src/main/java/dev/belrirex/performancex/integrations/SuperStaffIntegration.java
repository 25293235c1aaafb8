/*
 * Registers a hook under the id "superstaff" that holds no state and does no work beyond
 * confirming that SuperStaff is present during enable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class SuperStaffIntegration extends AbstractIntegration {

    public static final String ID = "superstaff";

    public SuperStaffIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "SuperStaff"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup is by exact plugin name. A null result aborts enable with an exception that
        // names the missing plugin.
        Plugin p = this.plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) throw new Exception(pluginName() + " not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
