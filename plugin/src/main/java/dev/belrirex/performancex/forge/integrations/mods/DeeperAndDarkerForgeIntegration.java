/*
 * Reads a sculk-entity protection flag and a per-chunk sculk mob cap from the section or main
 * config, then probes for the Deeper and Darker entry class. isSculkEntity classifies an entity by
 * its package name, and the getters expose the two settings.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class DeeperAndDarkerForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "deeperdarker";
    private final ForgeConfig config;
    private boolean protectSculkEntities;
    /**
     * Zero until tryEnable reads it; the config default is -1 when the key is absent.
     */
    private int maxSculkMobsPerChunk;

    public DeeperAndDarkerForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "deeperdarker"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig sectionConfig = integrationConfig();
        // Both settings are read before the probe, so they keep their new values even if the class
        // lookup throws.
        protectSculkEntities = sectionConfig != null
            ? sectionConfig.getBoolean("protect_sculk_entities", true)
            : config.getBoolean("integrations.deeperdarker.protect_sculk_entities", true);
        maxSculkMobsPerChunk = sectionConfig != null
            ? sectionConfig.getInt("max_sculk_mobs_per_chunk", -1)
            : config.getInt("integrations.deeperdarker.max_sculk_mobs_per_chunk", -1);

        // Probe for the Forge mod entrypoint so the integration only loads when the real mod class exists.
        Class.forName("com.kyanite.deeperdarker.DeeperDarker");
    }

    /**
     * The settings are not reset, so the getters still return the last configured values after
     * disable.
     */
    @Override public void disable() { super.disable(); }

    public boolean isProtectSculkEntities() { return protectSculkEntities; }
    public int getMaxSculkMobsPerChunk() { return maxSculkMobsPerChunk; }

    /**
     * The protection flag is not consulted here, so this reports true for matching entities even
     * when protection is off.
     */
    public boolean isSculkEntity(Entity e) {
        if (e == null) return false;
        try {
            // A class in a package containing deeperdarker, such as
            // com.kyanite.deeperdarker.entity, yields true; any Throwable from reflection yields
            // false.
            return e.getClass().getPackageName().contains("deeperdarker");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
