/*
 * Checks when enabled that a plugin registered as "MailSystem" is loaded, and holds no state while
 * enabled.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class MailSystemIntegration extends AbstractIntegration {

    public static final String ID = "mailsystem";

    public MailSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MailSystem"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null result from the plugin manager means no loaded plugin has this exact name, so
        // onEnable throws and enabling does not complete.
        Plugin dependency = plugin.getServer().getPluginManager().getPlugin("MailSystem");
        if (dependency == null) throw new Exception("MailSystem not found");
    }

    @Override protected void onDisable() throws Exception {
    }
}
