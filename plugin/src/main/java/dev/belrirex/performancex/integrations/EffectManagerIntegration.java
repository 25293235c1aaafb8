/*
 * Presence check only: onEnable throws when the plugin manager returns null for EffectManager, and
 * onDisable does nothing. No state is kept, and the only query methods are the name and id.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class EffectManagerIntegration extends AbstractIntegration {

    public static final String ID = "effectmanager";

    public EffectManagerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "EffectManager"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("EffectManager") == null)
            throw new Exception("EffectManager not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
