/*
 * Reads a protect-lobby-entities flag from this integration's config, then checks that a plugin
 * named "SuperLobbies" is loaded, throwing if it is missing. Other modules read the stored flag
 * through protectLobbyEntities.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration for SuperLobbies.
 *
 * <p>Exposes the configured flag for protecting lobby entities; enabling fails if the
 * SuperLobbies plugin is missing.</p>
 */
public final class SuperLobbiesIntegration extends AbstractIntegration {

    public static final String ID = "superlobbies";

    /**
     * Volatile so a value written during enable is visible to readers on other threads. It is
     * false until onEnable runs.
     */
    private volatile boolean protectLobbyEntities;

    public SuperLobbiesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "SuperLobbies";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A missing key yields true. Because the read happens before the presence check, the flag
        // is set even when enabling throws.
        protectLobbyEntities = getConfig().getBoolean("protect_lobby_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("SuperLobbies");
        if (target == null) {
            throw new Exception("SuperLobbies plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    /**
     * Returns the cached flag without re-reading config or checking SuperLobbies again.
     */
    public boolean protectLobbyEntities() {
        return protectLobbyEntities;
    }
}
