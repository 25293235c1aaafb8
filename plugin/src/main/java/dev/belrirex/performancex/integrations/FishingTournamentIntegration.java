package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Detects FishingTournament; enabling fails when the plugin is absent.
 */
public final class FishingTournamentIntegration extends AbstractIntegration {
    public static final String ID = "fishingtournament";

    public FishingTournamentIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "FishingTournament"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact plugin name "FishingTournament".
        Plugin ft = plugin.getServer().getPluginManager().getPlugin("FishingTournament");
        // Throwing makes enabling fail; presence is the only thing this integration checks.
        if (ft == null) throw new Exception("FishingTournament not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
