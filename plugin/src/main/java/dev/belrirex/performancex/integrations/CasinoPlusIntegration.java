/*
 * Checks only that CasinoPlus is installed. onEnable throws when the server's plugin manager
 * cannot find it by name, and the empty onDisable reflects that nothing was acquired.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/** Casino Plus integration detection-only. */
public final class CasinoPlusIntegration extends AbstractIntegration {
    public static final String ID = "casinoplus";

    public CasinoPlusIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "CasinoPlus"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("CasinoPlus") == null)
            throw new Exception("CasinoPlus not found");
    }
    @Override protected void onDisable() throws Exception { /* nothing to unwrap */ }
}
