/*
 * A second presence check for the AdvancedHorses plugin, registered under its own ID
 * "advancedhorses_ext" while reporting the same pluginName() as AdvancedHorsesIntegration.
 * Enabling fails when that plugin is absent.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class AdvancedHorsesExtIntegration extends AbstractIntegration {

    public static final String ID = "advancedhorses_ext";

    public AdvancedHorsesExtIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AdvancedHorses";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup result is compared to null directly instead of being stored, since no
        // reference to the plugin is kept.
        if (plugin.getServer().getPluginManager().getPlugin("AdvancedHorses") == null)
            throw new Exception("AdvancedHorses not found");
    }

    @Override
    protected void onDisable() throws Exception {
        // No-op
    }
}
