/*
 * Reads protection settings for the Thermal mods and tells whether an entity comes from them. The
 * mod id is thermal, while the integration id and the global fallback key use thermalexpansion.
 * tryEnable takes flags from integrationConfig() when present and falls back globally only for
 * protect_entities. It then loads the Thermal Expansion main class, so enabling fails without that
 * module. isThermalEntity is gated by protectEntities; the limiter and mob-clear flags are only
 * exposed.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Integration: Thermal Series / Thermal Expansion (thermal) — recognizes entities registered
 * under the {@code thermal} or {@code thermalexpansion} namespaces and exposes the protection
 * flags for the entity limiter and mob clear.
 */
public final class LegacyThermalExpansionForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "thermalexpansion";

    private final LegacyForgeConfig config;

    private boolean protectEntities = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInMobClear = true;

    public LegacyThermalExpansionForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "thermal"; }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig ic = integrationConfig();
        this.protectEntities = ic != null ? ic.getBoolean("protect_entities", true)
            : config.getBoolean("integrations.thermalexpansion.protect_entities", true);
        this.protectInEntityLimiter = ic != null ? ic.getBoolean("protect_in_entity_limiter", true) : true;
        this.protectInMobClear = ic != null ? ic.getBoolean("protect_in_mob_clear", true) : true;

        // Probes the expansion module specifically; only its presence lets tryEnable complete.
        Class.forName("cofh.thermal.expansion.ThermalExpansion");
    }

    @Override public void disable() { super.disable(); }

    public boolean protectEntities() { return protectEntities; }
    public boolean protectInEntityLimiter() { return protectInEntityLimiter; }
    public boolean protectInMobClear() { return protectInMobClear; }

    public boolean isThermalEntity(Entity entity) {
        if (!protectEntities || entity == null) return false;
        try {
            Object key = ForgeRegistries.ENTITY_TYPES.getKey(entity.getType());
            if (key == null) return false;
            String s = key.toString();
            // Both namespaces are accepted, so thermal:x and thermalexpansion:x match, but a
            // namespace like thermalfoo fails since the colon must come right after the prefix.
            return s.startsWith("thermal:") || s.startsWith("thermalexpansion:");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
