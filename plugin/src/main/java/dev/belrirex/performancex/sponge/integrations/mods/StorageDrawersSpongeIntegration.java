/*
 * Reads three entity-protection flags, requires the main class to load, and decides whether an
 * object belongs to the mod by checking its runtime class name.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Sponge soft-dep integration for Storage Drawers.
 */
public final class StorageDrawersSpongeIntegration extends AbstractSpongeIntegration {

    private boolean protectEntities         = true;
    private boolean protectInEntityLimiter  = true;
    private boolean protectInMobClear       = true;

    public StorageDrawersSpongeIntegration(SpongeConfig config) {
        super(config);
    }

    @Override
    public String id() { return "storagedrawers"; }

    @Override
    public void tryEnable() throws Throwable {
        SpongeConfig modConfig = integrationConfig();
        // Set before the probe, so the config values stick even if the probe throws. A null
        // section makes all three true.
        this.protectEntities        = modConfig != null ? modConfig.getBoolean("protect_entities",         true) : true;
        this.protectInEntityLimiter = modConfig != null ? modConfig.getBoolean("protect_in_entity_limiter", true) : true;
        this.protectInMobClear      = modConfig != null ? modConfig.getBoolean("protect_in_mob_clear",      true) : true;
        Class.forName("com.jaquadro.minecraft.storagedrawers.StorageDrawers");
    }

    public boolean protectEntities()        { return this.protectEntities; }
    public boolean protectInEntityLimiter() { return this.protectInEntityLimiter; }
    public boolean protectInMobClear()      { return this.protectInMobClear; }

    /** Returns true if {@code entity} is a Storage Drawers entity that should be protected. */
    public boolean isStorageDrawersEntity(Object entity) {
        // Returns false for null input or when protectEntities is off. The limiter and mob-clear
        // flags are only exposed through getters.
        if (!this.protectEntities || entity == null) return false;
        try {
            // A case-sensitive substring test: for example,
            // "com.jaquadro.minecraft.storagedrawers.block.X" matches. Any Throwable from the
            // lookup returns false.
            return entity.getClass().getName().contains("storagedrawers");
        } catch (Throwable ignored) { return false; }
    }
}
