/*
 * Makes enabling depend on a plugin named AdminChat being registered. onEnable fetches it from the
 * server's plugin manager and throws an Exception when the result is null. No state is held, so
 * onDisable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AdminChatIntegration extends AbstractIntegration {

    public static final String ID = "adminchat";

    public AdminChatIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "AdminChat"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("AdminChat");
        if (target == null) throw new Exception("AdminChat not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
