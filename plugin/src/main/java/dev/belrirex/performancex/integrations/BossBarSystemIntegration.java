/*
 * Confirms during enable that a plugin registered as "BossBarSystem" is loaded, throwing an
 * Exception to fail enable otherwise. The class keeps no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration: BossBarSystem
 *
 * Only verifies that the BossBarSystem plugin is installed.
 */
public final class BossBarSystemIntegration extends AbstractIntegration {

    /**
     * Lower-case key returned by id(); the lookup uses the exact-case name "BossBarSystem".
     */
    public static final String ID = "bossbarsystem";

    public BossBarSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "BossBarSystem"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup result is tested directly rather than kept, because nothing later in the
        // class uses it.
        if (plugin.getServer().getPluginManager().getPlugin("BossBarSystem") == null)
            throw new Exception("BossBarSystem not found");
    }

    @Override protected void onDisable() throws Exception { }
}
