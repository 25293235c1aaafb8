/*
 * Confirms on enable that a plugin registered as HelpDesk is loaded, and throws otherwise; it
 * holds no state, reads no config and does nothing on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class HelpDeskIntegration extends AbstractIntegration {
    public static final String ID = "helpdesk";

    public HelpDeskIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override
    public String pluginName() { return "HelpDesk"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("HelpDesk");
        // The lookup result is only checked for null and is not kept.
        if (p == null) throw new Exception("HelpDesk not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
