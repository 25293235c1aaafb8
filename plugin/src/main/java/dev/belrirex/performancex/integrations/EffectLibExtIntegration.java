/*
 * Presence check only: onEnable throws when no plugin named EffectLib is registered, and onDisable
 * does nothing. The id, effectlib_ext, differs from the plugin name that is actually looked up.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class EffectLibExtIntegration extends AbstractIntegration {

    public static final String ID = "effectlib_ext";

    public EffectLibExtIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "EffectLib"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("EffectLib") == null)
            throw new Exception("EffectLib not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
