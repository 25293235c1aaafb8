/*
 * Reads a per-chunk bee cap and a mob-clear skip flag from configuration, then requires the main
 * class to load. Getters expose both settings, and isBumblezoneMob classifies entities by their
 * class's package.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class BumblezoneForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "thebumblezone";

    private final ForgeConfig config;
    /**
     * Holds -1 before tryEnable runs and when the key is absent from configuration.
     */
    private int maxBeeEntitiesPerChunk = -1;
    private boolean skipInMobClear = false;

    public BumblezoneForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    /**
     * The mod id carries an underscore, while ID and the dotted config keys use thebumblezone.
     */
    @Override public String modId() { return "the_bumblezone"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        this.maxBeeEntitiesPerChunk = ic != null ? ic.getInt("max_bee_entities_per_chunk", -1) : config.getInt("integrations.thebumblezone.max_bee_entities_per_chunk", -1);
        this.skipInMobClear = ic != null ? ic.getBoolean("skip_in_mob_clear", false) : config.getBoolean("integrations.thebumblezone.skip_in_mob_clear", false);

        // Runs after the settings are read, so when this throws, the fields are still assigned.
        Class.forName("com.telepathicgrunt.the_bumblezone.TheBumblezone");
    }

    @Override
    public void disable() {
        super.disable();
    }

    public int getMaxBeeEntitiesPerChunk() { return maxBeeEntitiesPerChunk; }
    public boolean skipInMobClear() { return skipInMobClear; }

    /**
     * Returns true if the given entity belongs to The Bumblezone mod
     * (based on its package name).
     */
    public boolean isBumblezoneMob(Entity entity) {
        if (entity == null) return false;
        try {
            String pkg = entity.getClass().getPackageName();
            // For example, a package such as com.telepathicgrunt.the_bumblezone.entities contains
            // bumblezone and matches. A null entity has already been rejected above.
            return pkg.contains("bumblezone") || pkg.contains("the_bumblezone");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
