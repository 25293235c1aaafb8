/*
 * Has no settings of its own: enabling only checks that a plugin registered as IdleKick is loaded,
 * and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class IdleKickIntegration extends AbstractIntegration {
    public static final String ID = "idlekick";
    public IdleKickIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "IdleKick"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("IdleKick");
        // A null lookup means no plugin of that name is loaded; the exception propagates out of
        // onEnable and enabling fails.
        if (p == null) throw new Exception("IdleKick not found");
    }
    @Override protected void onDisable() throws Exception {}
}
