/*
 * Reads three entity-protection flags and requires one of two classes to load. It then treats an
 * object as belonging to the mod when protectEntities is on and its runtime class name contains a
 * fixed substring.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Sponge soft-dep integration for Refined Storage.
 */
public final class RefinedStorageSpongeIntegration extends AbstractSpongeIntegration {

    private boolean protectEntities        = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInMobClear      = true;

    public RefinedStorageSpongeIntegration(SpongeConfig config) {
        super(config);
    }

    @Override
    public String id() { return "refinedstorage"; }

    @Override
    public void tryEnable() throws Throwable {
        SpongeConfig modConfig = integrationConfig();
        // All three default to true and are set before the probes, so they hold the config values
        // even if detection then throws.
        this.protectEntities        = modConfig != null ? modConfig.getBoolean("protect_entities",         true) : true;
        this.protectInEntityLimiter = modConfig != null ? modConfig.getBoolean("protect_in_entity_limiter", true) : true;
        this.protectInMobClear      = modConfig != null ? modConfig.getBoolean("protect_in_mob_clear",      true) : true;
        // Primary: SecurityCardBoundEntity. Fallback: RS base class.
        try {
            Class.forName("com.refinedmods.refinedstorage.common.security.SecurityCardBoundEntity");
        } catch (ClassNotFoundException e) {
            // Tried only when the first class is missing. Its own ClassNotFoundException
            // propagates.
            Class.forName("com.refinedmods.refinedstorage.RS");
        }
    }

    public boolean protectEntities()        { return this.protectEntities; }
    public boolean protectInEntityLimiter() { return this.protectInEntityLimiter; }
    public boolean protectInMobClear()      { return this.protectInMobClear; }

    /** Returns true if {@code entity} is a Refined Storage entity that should be protected. */
    public boolean isRefinedStorageEntity(Object entity) {
        // A null entity or disabled protection gives false. Any Throwable while getting the name
        // also gives false.
        if (!this.protectEntities || entity == null) return false;
        try {
            // For example, "com.refinedmods.refinedstorage.common.X" contains the substring and
            // returns true. The limiter and mob-clear flags are not used here.
            return entity.getClass().getName().contains("refinedmods.refinedstorage");
        } catch (Throwable ignored) { return false; }
    }
}
