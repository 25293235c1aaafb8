/*
 * Requires the ParticleSystemExt plugin to be loaded at enable time and has no further behaviour
 * or state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration for the ParticleSystemExt plugin.
 */
public final class ParticleSystemExtIntegration extends AbstractIntegration {
    /**
     * The id is not just the lowercased plugin name: it inserts an underscore before "ext", so
     * config or lookups keyed by id must use this exact form.
     */
    public static final String ID = "particlesystem_ext";
    public ParticleSystemExtIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "ParticleSystemExt"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("ParticleSystemExt") == null) {
            throw new Exception("ParticleSystemExt not found");
        }
    }
    @Override protected void onDisable() throws Exception {}
}
