/*
 * Confirms during enable that a plugin registered as "BoatRacing" is loaded, and throws an
 * Exception to fail enable when it is not. The class holds no state, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration: BoatRacing
 *
 * Only verifies that the BoatRacing plugin is installed.
 */
public final class BoatRacingIntegration extends AbstractIntegration {

    /**
     * Lower-case key returned by id(), distinct from the exact-case name "BoatRacing" used for the
     * lookup.
     */
    public static final String ID = "boatracing";

    public BoatRacingIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "BoatRacing"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null return from getPlugin means the plugin is not registered, and that case alone
        // aborts enable.
        Plugin br = plugin.getServer().getPluginManager().getPlugin("BoatRacing");
        if (br == null) throw new Exception("BoatRacing not found");
    }

    @Override protected void onDisable() throws Exception { }
}
