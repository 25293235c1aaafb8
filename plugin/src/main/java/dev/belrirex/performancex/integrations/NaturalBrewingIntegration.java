/*
 * Reads one protection flag from config, then requires a plugin named "NaturalBrewing" to be
 * present. The volatile flag is exposed through protectBrewingStandTiles for other code to
 * consult.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class NaturalBrewingIntegration extends AbstractIntegration {

    public static final String ID = "naturalbrewing";

    private volatile boolean protectBrewingStandTiles;

    public NaturalBrewingIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "NaturalBrewing"; }

    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the flag holds the config value (default true) even
        // when enable then fails.
        this.protectBrewingStandTiles = getConfig().getBoolean("protect_brewing_stand_tiles", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("NaturalBrewing");
        if (target == null) throw new Exception("NaturalBrewing plugin not found");
    }

    @Override protected void onDisable() throws Exception {}

    public boolean protectBrewingStandTiles() { return protectBrewingStandTiles; }
}
