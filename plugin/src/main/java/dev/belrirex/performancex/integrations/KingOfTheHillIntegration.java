/*
 * Presence-only integration with id "kingofthehill" for the plugin named KingOfTheHill. It has no
 * state and no queries, so its only effect is to fail enabling when that plugin is absent.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class KingOfTheHillIntegration extends AbstractIntegration {

    public static final String ID = "kingofthehill";

    public KingOfTheHillIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "KingOfTheHill";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup result means the server has no plugin under this exact name, and enabling
        // throws.
        if (this.plugin.getServer().getPluginManager().getPlugin("KingOfTheHill") == null) {
            throw new Exception("KingOfTheHill not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // nothing to do
    }
}
