/*
 * Associates the id "colorrun" with a plugin called ColorRun, confirming on enable that it is
 * loaded and doing nothing on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class ColorRunIntegration extends AbstractIntegration {

    public static final String ID = "colorrun";

    public ColorRunIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ColorRun";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Nothing is cached; if the lookup returns null, onEnable throws and enabling fails.
        if (plugin.getServer().getPluginManager().getPlugin("ColorRun") == null) {
            throw new Exception("ColorRun not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

}
