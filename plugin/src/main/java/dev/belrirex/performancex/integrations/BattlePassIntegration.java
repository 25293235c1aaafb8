/*
 * Registers the battlepass integration, which on enable only confirms that a plugin named
 * BattlePass is loaded. Disabling is a no-op, and nothing is stored.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BattlePassIntegration extends AbstractIntegration {

    public static final String ID = "battlepass";

    public BattlePassIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "BattlePass"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Matching is by exact plugin name; when it returns null the thrown Exception ends
        // onEnable with no further setup.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("BattlePass");
        if (p == null) throw new Exception("BattlePass not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
