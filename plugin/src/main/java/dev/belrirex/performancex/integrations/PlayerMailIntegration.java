/*
 * Detects a plugin named PlayerMail at enable time and throws if the plugin manager has none.
 * There is no state to keep or release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration detecting the {@code PlayerMail} plugin.
 */
public final class PlayerMailIntegration extends AbstractIntegration {
    public static final String ID = "playermail";

    public PlayerMailIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerMail"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("PlayerMail");
        // A null lookup is the only failure path, and it ends enable with this message.
        if (target == null) throw new Exception("PlayerMail not found");
    }

    @Override protected void onDisable() throws Exception {}
}
