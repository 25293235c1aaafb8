package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Floodgate (Bedrock player detection). Exposes whether Bedrock players should be
 * exempt from AFK detection.
 */
public final class FloodgateIntegration extends AbstractIntegration {
    public static final String ID = "floodgate";

    private boolean exemptBedrockFromAfk = true;

    public FloodgateIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    /**
     * Lowercase on purpose, to match the name used in the plugin lookup below.
     */
    @Override public String pluginName() { return "floodgate"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        exemptBedrockFromAfk = getConfig().getBoolean("exempt_bedrock_from_afk", true);
        Plugin fg = plugin.getServer().getPluginManager().getPlugin("floodgate");
        if (fg == null) throw new Exception("floodgate not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean exemptBedrockFromAfk() { return exemptBedrockFromAfk; }

    /**
     * Returns true if the player is a Bedrock-edition player per Floodgate's API.
     * Falls back to false if reflection on FloodgateApi fails (treat as Java player).
     */
    public boolean isBedrockPlayer(Player player) {
        try {
            // The API is resolved by reflection on every call, with nothing cached.
            Class<?> apiCls = Class.forName("org.geysermc.floodgate.api.FloodgateApi");
            Object api = apiCls.getMethod("getInstance").invoke(null);
            // A null player, a missing class or method, or a null result all land in the catch.
            return (Boolean) api.getClass().getMethod("isFloodgatePlayer", UUID.class)
                    .invoke(api, player.getUniqueId());
        } catch (Throwable t) {
            // Any failure treats the player as a Java player.
            return false;
        }
    }
}
