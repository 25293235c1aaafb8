/*
 * Checks on enable that ParticleEffects is loaded, throwing if not; it keeps no reference, so
 * onDisable stays empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration for the ParticleEffects plugin.
 */
public final class ParticleEffectsIntegration extends AbstractIntegration {
    public static final String ID = "particleeffects";
    public ParticleEffectsIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "ParticleEffects"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        // The lookup uses a literal that duplicates pluginName() rather than calling it, so change
        // both together.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ParticleEffects");
        if (p == null) throw new Exception("ParticleEffects not found");
    }
    @Override protected void onDisable() throws Exception {}
}
