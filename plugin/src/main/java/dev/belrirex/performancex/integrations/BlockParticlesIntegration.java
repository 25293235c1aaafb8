/*
 * Holds the skip_particle_entities_on_lag setting for other code and requires a plugin named
 * BlockParticles. onEnable reads the flag, with true as the default, before looking up the plugin,
 * so the flag is set even if the lookup then throws. onDisable leaves the flag as it is.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BlockParticlesIntegration extends AbstractIntegration {
    public static final String ID = "blockparticles";

    /**
     * Volatile, so the value written in onEnable is seen by readers on other threads.
     */
    private volatile boolean skipParticleEntitiesOnLag;

    public BlockParticlesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "BlockParticles";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        this.skipParticleEntitiesOnLag = getConfig().getBoolean("skip_particle_entities_on_lag", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("BlockParticles");
        if (target == null) {
            throw new Exception("BlockParticles plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean skipParticleEntitiesOnLag() {
        return skipParticleEntitiesOnLag;
    }
}
