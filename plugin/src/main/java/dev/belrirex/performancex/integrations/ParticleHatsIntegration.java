package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * ParticleHats integration.
 *
 * Holds a reference to the ParticleHats instance and exposes the config-driven
 * {@link #isExcludeParticleEntities()} flag, default {@code true}.
 */
public final class ParticleHatsIntegration extends AbstractIntegration {

    public static final String ID = "particlehats";

    private Object particleHatsInstance;

    /** Whether to exclude ParticleHats entities from entity purge. Loaded from config. */
    private volatile boolean excludeParticleEntities = true;

    public ParticleHatsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ParticleHats";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Load config settings. Falls back to safe default (true)
        excludeParticleEntities = getConfig().getBoolean("exclude_particle_entities", true);

        Plugin phPlugin = plugin.getServer().getPluginManager().getPlugin("ParticleHats");
        // The flag is read first, so it keeps its configured value even when this check fails and
        // the enable log line is never written.
        if (phPlugin == null) {
            throw new Exception("ParticleHats plugin not found");
        }

        // Best-effort handle to the main instance.
        // If reflection fails, the plugin object is kept instead.
        try {
            particleHatsInstance = Class.forName("com.deanveloper.particlehats.ParticleHats")
                    .getMethod("getInstance")
                    .invoke(null);
        } catch (Throwable ignored) {
            // Falls back to the Bukkit plugin object, so particleHatsInstance is non-null after a
            // successful enable.
            particleHatsInstance = phPlugin;
        }

        plugin.getLogger().info("[PerformanceX] ParticleHats integration enabled (excludeParticleEntities="
                + excludeParticleEntities + ").");
    }

    @Override
    protected void onDisable() throws Exception {
        // Only the instance is cleared. excludeParticleEntities keeps its last loaded value until
        // the next enable.
        particleHatsInstance = null;
        plugin.getLogger().info("[PerformanceX] ParticleHats integration disabled.");
    }

    /**
     * Returns true if ParticleHats-owned entities should be excluded from
     * entity purge.
     */
    public boolean isExcludeParticleEntities() {
        return excludeParticleEntities;
    }
}
