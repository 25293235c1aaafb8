/*
 * Reads three protection flags, confirms the mod's main class loads, and optionally caches an
 * entity base class. isIndustrialForegoingEntity then classifies any object by its runtime class
 * name, gated by the machine-entity flag.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Sponge soft-dep integration for Industrial Foregoing.
 */
public final class IndustrialForegoingSpongeIntegration extends AbstractSpongeIntegration {

    private boolean protectMachineEntities = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInMobClear      = true;
    private Class<?> machineEntityClass;

    public IndustrialForegoingSpongeIntegration(SpongeConfig config) {
        super(config);
    }

    @Override
    public String id() { return "industrialforegoing"; }

    @Override
    public void tryEnable() throws Throwable {
        SpongeConfig modConfig = integrationConfig();
        // Config is read before the detection probe, so the flags are updated even when the probe
        // then throws. Each flag passes true as the getBoolean default and is true when the
        // section is null.
        this.protectMachineEntities = modConfig != null ? modConfig.getBoolean("protect_machine_entities", true) : true;
        this.protectInEntityLimiter = modConfig != null ? modConfig.getBoolean("protect_in_entity_limiter", true) : true;
        this.protectInMobClear      = modConfig != null ? modConfig.getBoolean("protect_in_mob_clear",      true) : true;
        Class.forName("com.buuz135.industrial.IndustrialForegoing");
        // Best-effort: also check for the machine entity base class.
        try {
            this.machineEntityClass = Class.forName("com.buuz135.industrial.entity.IndustrialEntity");
        } catch (ClassNotFoundException ignored) { /* optional */ }
    }

    @Override
    public void disable() { super.disable(); this.machineEntityClass = null; }

    public boolean protectMachineEntities() { return this.protectMachineEntities; }
    public boolean protectInEntityLimiter() { return this.protectInEntityLimiter; }
    public boolean protectInMobClear()      { return this.protectInMobClear; }

    /** Returns true if {@code entity} is an Industrial Foregoing machine entity that should be protected. */
    public boolean isIndustrialForegoingEntity(Object entity) {
        // Returns false when protection is off or entity is null. Any Throwable while reading the
        // class name also yields false.
        if (!this.protectMachineEntities || entity == null) return false;
        try {
            String cn = entity.getClass().getName();
            // For example, a runtime class "com.buuz135.industrial.entity.X" matches the first
            // substring. protectInEntityLimiter and protectInMobClear are not consulted here.
            return cn.contains("com.buuz135.industrial") || cn.contains("industrialforegoing");
        } catch (Throwable ignored) { return false; }
    }
}
