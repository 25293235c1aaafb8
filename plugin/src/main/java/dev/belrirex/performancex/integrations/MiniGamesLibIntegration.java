/*
 * Requires the MiniGamesLib plugin to be loaded and exposes one config flag,
 * protect_minigame_entities with a default of true, which other code reads through
 * protectMinigameEntities.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * MiniGamesLib integration.
 *
 * <p>Requires MiniGamesLib to be present and exposes whether minigame
 * entities should be protected.</p>
 */
public final class MiniGamesLibIntegration extends AbstractIntegration {

    public static final String ID = "minigameslib";

    private volatile boolean protectMinigameEntities = true;

    public MiniGamesLibIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MiniGamesLib"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the flag takes its configured value even if enabling
        // then throws.
        protectMinigameEntities = getConfig().getBoolean("protect_minigame_entities", true);

        // The found plugin is only null-tested and not kept.
        final Plugin target = plugin.getServer().getPluginManager().getPlugin("MiniGamesLib");
        if (target == null) {
            throw new Exception("MiniGamesLib plugin not found");
        }
    }

    /**
     * Leaves the flag as it was; only onEnable changes it.
     */
    @Override
    protected void onDisable() throws Exception {
    }

    public boolean protectMinigameEntities() {
        return protectMinigameEntities;
    }
}
