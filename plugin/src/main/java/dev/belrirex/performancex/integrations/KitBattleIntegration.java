/*
 * Presence-only integration with id "kitbattle" for the plugin named KitBattle. Enabling fails
 * when that plugin is not loaded, and there is no state to clear on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class KitBattleIntegration extends AbstractIntegration {

    public static final String ID = "kitbattle";

    public KitBattleIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "KitBattle";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup matches the exact registered name; a null result aborts enabling with a "not
        // found" exception.
        final Plugin p = this.plugin.getServer().getPluginManager().getPlugin("KitBattle");
        if (p == null) {
            throw new Exception("KitBattle not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // nothing to do
    }
}
