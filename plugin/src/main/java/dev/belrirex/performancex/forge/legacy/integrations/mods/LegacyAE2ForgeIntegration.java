/*
 * Decides whether an entity belongs to the AE2 mod so that entity-limiting and mob-clearing code
 * can spare it. tryEnable first loads three flags from the integration's own config section when
 * there is one, then resolves the entity class by reflection. isNetworkEntity tests entities
 * against that class, and disable drops it again.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

import net.minecraft.world.entity.Entity;

/**
 * Legacy Forge AE2 integration.
 *
 * <p>Protects Applied Energistics 2 network entities in EntityLimiter
 * and MobClear.
 */
public final class LegacyAE2ForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "ae2";

    private final LegacyForgeConfig config;
    private boolean protectNetworkEntities = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInMobClear = true;
    private Class<?> ae2EntityClass;

    public LegacyAE2ForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "appliedenergistics2"; }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig integrationCfg = integrationConfig();
        // With no integration section, only this flag falls back to a global key under
        // integrations.ae2, while the two scope flags fall back to a fixed true. For example, a
        // global protect_network_entities of false makes isNetworkEntity return false for every
        // entity, yet protectInEntityLimiter still returns true.
        protectNetworkEntities = integrationCfg != null
                ? integrationCfg.getBoolean("protect_network_entities", true)
                : config.getBoolean("integrations.ae2.protect_network_entities", true);
        protectInEntityLimiter = integrationCfg != null
                ? integrationCfg.getBoolean("protect_in_entity_limiter", true) : true;
        protectInMobClear = integrationCfg != null
                ? integrationCfg.getBoolean("protect_in_mob_clear", true) : true;

        // Try multiple known class names for the AE2 entity class
        try {
            ae2EntityClass = Class.forName("appeng.entity.AEBaseEntity");
        } catch (ClassNotFoundException e) {
            // If this second name is also missing, the ClassNotFoundException leaves tryEnable
            // after the flags above have already been updated.
            ae2EntityClass = Class.forName("appeng.entity.EntityTinyTNTPrimed");
        }
    }

    @Override
    public void disable() {
        super.disable();
        ae2EntityClass = null;
    }

    public boolean protectInEntityLimiter() { return protectInEntityLimiter; }
    public boolean protectInMobClear() { return protectInMobClear; }

    /** Check if an entity is an AE2 network entity. */
    public boolean isNetworkEntity(Entity entity) {
        // A null class means tryEnable has not succeeded or disable has run, so every entity is
        // reported as unprotected.
        if (!protectNetworkEntities || entity == null || ae2EntityClass == null) return false;
        try {
            return ae2EntityClass.isInstance(entity);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
