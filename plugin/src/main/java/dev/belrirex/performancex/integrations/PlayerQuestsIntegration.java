/*
 * Confirms when enabled that the PlayerQuests plugin is present on the server. No state is kept,
 * and disabling has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class PlayerQuestsIntegration extends AbstractIntegration {

    public static final String ID = "playerquests";

    public PlayerQuestsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerQuests"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("PlayerQuests");
        // The absence is reported by throwing, leaving the consequence to the caller of onEnable.
        if (p == null) throw new Exception("PlayerQuests not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
