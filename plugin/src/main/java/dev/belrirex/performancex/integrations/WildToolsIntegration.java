/*
 * Checks at enable time that a plugin named WildTools is registered with the server's plugin
 * manager, and loads one config flag. Callers read that flag through protectToolEffectEntities().
 * Until onEnable has run the field holds Java's default of false, so callers should read it only
 * after enabling.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Detects WildTools and exposes whether its tool-effect entities should be
 * protected from PerformanceX despawn removal.
 */
public final class WildToolsIntegration extends AbstractIntegration {

    public static final String ID = "wildtools";

    /**
     * Volatile, so a thread other than the one running onEnable sees the value it last wrote.
     */
    private volatile boolean protectToolEffectEntities;

    public WildToolsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "WildTools"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // This is read before the presence check, so the flag keeps its configured value even when
        // the exception below is thrown. A missing key gives true.
        protectToolEffectEntities = getConfig().getBoolean("protect_tool_effect_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("WildTools");
        if (target == null) throw new Exception("WildTools plugin not found");
    }

    @Override
    protected void onDisable() throws Exception { /* nothing to clean */ }

    public boolean protectToolEffectEntities() { return protectToolEffectEntities; }
}
