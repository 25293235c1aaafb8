/*
 * Enabling succeeds only when Bukkit reports a loaded plugin named MuteSystem; otherwise onEnable
 * throws, and since nothing is cached, disabling has no work.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/** Detects MuteSystem. Detection only — no protection logic needed. */
public final class MuteSystemIntegration extends AbstractIntegration {

    /**
     * Returned by id(); being public and static, it is readable without an instance.
     */
    public static final String ID = "mutesystem";

    public MuteSystemIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "MuteSystem"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("MuteSystem") == null)
            throw new Exception("MuteSystem not found");
    }

    @Override protected void onDisable() throws Exception { }
}
