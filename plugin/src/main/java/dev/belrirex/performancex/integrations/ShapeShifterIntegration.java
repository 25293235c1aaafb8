/*
 * Integration whose only behaviour is a presence check on enable: if no plugin named
 * "ShapeShifter" is loaded, onEnable throws; otherwise nothing is stored and disabling has nothing
 * to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class ShapeShifterIntegration extends AbstractIntegration {

    public static final String ID = "shapeshifter";

    public ShapeShifterIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ShapeShifter";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup name must match the other plugin's registered name exactly; a mismatch looks
        // the same as the plugin being absent.
        if (plugin.getServer().getPluginManager().getPlugin("ShapeShifter") == null)
            throw new Exception("ShapeShifter not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
