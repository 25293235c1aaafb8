/*
 * Ties the id "coloreffects" to the plugin named ColorEffects; the only behaviour is a presence
 * check on enable, and onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class ColorEffectsIntegration extends AbstractIntegration {

    public static final String ID = "coloreffects";

    public ColorEffectsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ColorEffects";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // getPlugin returns null for an unloaded name, and that case throws so enabling fails.
        if (plugin.getServer().getPluginManager().getPlugin("ColorEffects") == null) {
            throw new Exception("ColorEffects not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

}
