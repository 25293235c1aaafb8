/*
 * Confirms during enable that a plugin registered as "BossesOfCorruption" is loaded, and throws an
 * Exception to fail enable when it is absent. No state is held, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration: BossesOfCorruption
 *
 * Only verifies that the BossesOfCorruption plugin is installed.
 */
public final class BossesOfCorruptionIntegration extends AbstractIntegration {

    /**
     * Lower-case key returned by id(), separate from the exact-case name used in the lookup.
     */
    public static final String ID = "bossesofcorruption";

    public BossesOfCorruptionIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "BossesOfCorruption"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null result means the plugin is not registered, and that is the only way enable fails.
        Plugin boc = plugin.getServer().getPluginManager().getPlugin("BossesOfCorruption");
        if (boc == null) throw new Exception("BossesOfCorruption not found");
    }

    @Override protected void onDisable() throws Exception { }
}
