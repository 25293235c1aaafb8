/*
 * Enables when the BedrockPlayerManager plugin is loaded. It exposes one config flag,
 * skip_bedrock_player_entities, which defaults to true when the key is absent.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BedrockPlayerManagerIntegration extends AbstractIntegration {

    public static final String ID = "bedrockplayermanager";

    /**
     * volatile so a value set in onEnable is seen by readers on other threads. It reads false
     * before the first enable.
     */
    private volatile boolean skipBedrockPlayerEntities;

    public BedrockPlayerManagerIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "BedrockPlayerManager"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Set before the plugin check, so a failed enable still leaves the freshly read value in
        // place.
        skipBedrockPlayerEntities = getConfig().getBoolean("skip_bedrock_player_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("BedrockPlayerManager");
        if (target == null) throw new Exception("BedrockPlayerManager plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {}

    public boolean skipBedrockPlayerEntities() { return skipBedrockPlayerEntities; }
}
