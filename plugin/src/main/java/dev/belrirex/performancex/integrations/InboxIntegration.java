/*
 * Has no settings of its own: enabling only checks that a plugin registered as Inbox is loaded,
 * and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class InboxIntegration extends AbstractIntegration {
    public static final String ID = "inbox";
    public InboxIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "Inbox"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("Inbox");
        // A null lookup means no plugin of that name is loaded; the exception propagates out of
        // onEnable and enabling fails.
        if (p == null) throw new Exception("Inbox not found");
    }
    @Override protected void onDisable() throws Exception {}
}
