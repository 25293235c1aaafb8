/*
 * Reads three entity-protection flags, requires the expansion main class to load, and recognises
 * the mod's objects by a runtime class-name prefix.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Sponge soft-dep integration for Thermal Expansion.
 */
public final class ThermalExpansionSpongeIntegration extends AbstractSpongeIntegration {

    private boolean protectEntities        = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInMobClear      = true;

    public ThermalExpansionSpongeIntegration(SpongeConfig config) {
        super(config);
    }

    @Override
    public String id() { return "thermalexpansion"; }

    @Override
    public void tryEnable() throws Throwable {
        SpongeConfig modConfig = integrationConfig();
        // Set before the probe. A null section yields true for all three.
        this.protectEntities        = modConfig != null ? modConfig.getBoolean("protect_entities",         true) : true;
        this.protectInEntityLimiter = modConfig != null ? modConfig.getBoolean("protect_in_entity_limiter", true) : true;
        this.protectInMobClear      = modConfig != null ? modConfig.getBoolean("protect_in_mob_clear",      true) : true;
        Class.forName("cofh.thermal.expansion.ThermalExpansion");
    }

    public boolean protectEntities()        { return this.protectEntities; }
    public boolean protectInEntityLimiter() { return this.protectInEntityLimiter; }
    public boolean protectInMobClear()      { return this.protectInMobClear; }

    /** Returns true if {@code entity} is a Thermal entity to protect. */
    public boolean isThermalEntity(Object entity) {
        // A null entity or disabled protection gives false without touching the class.
        if (!this.protectEntities || entity == null) return false;
        try {
            // This is a prefix test, not a substring test. "cofh.thermal.core.X" matches, so any
            // class under that package prefix counts, while "x.cofh.thermal.Y" does not. Any
            // Throwable gives false.
            return entity.getClass().getName().startsWith("cofh.thermal");
        } catch (Throwable ignored) { return false; }
    }
}
