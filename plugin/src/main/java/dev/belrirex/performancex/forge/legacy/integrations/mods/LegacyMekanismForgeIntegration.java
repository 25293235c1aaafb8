/*
 * Identifies Mekanism's Robit entity so entity limiting and mob clearing can skip it. tryEnable
 * reads three flags and resolves the Robit class under either of two names. isMekanismEntity is an
 * instance test against that class. It returns false when protection is off, the entity is null,
 * or the class is unresolved or has been cleared by disable.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class LegacyMekanismForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "mekanism";

    private final LegacyForgeConfig config;
    private boolean protectMekanismEntities = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInMobClear = true;

    /**
     * Only the Robit class is resolved, so isMekanismEntity matches Robits and their subclasses,
     * not other Mekanism entities.
     */
    private Class<?> mekanismEntityClass;

    public LegacyMekanismForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "mekanism";
    }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig ic = integrationConfig();
        // Within the integration section the key is protect_machine_entities, while the top-level
        // fallback key is integrations.mekanism.protect_entities. Both default to true.
        this.protectMekanismEntities = ic != null
                ? ic.getBoolean("protect_machine_entities", true)
                : config.getBoolean("integrations.mekanism.protect_entities", true);
        // These two flags have no top-level fallback and are true when there is no integration
        // section.
        this.protectInEntityLimiter = ic != null
                ? ic.getBoolean("protect_in_entity_limiter", true)
                : true;
        this.protectInMobClear = ic != null
                ? ic.getBoolean("protect_in_mob_clear", true)
                : true;

        // Tries the flat package path first, then the robit subpackage. A ClassNotFoundException
        // from the second lookup propagates out of tryEnable.
        try {
            this.mekanismEntityClass = Class.forName("mekanism.common.entity.EntityRobit");
        } catch (ClassNotFoundException ignored) {
            this.mekanismEntityClass = Class.forName("mekanism.common.entity.robit.EntityRobit");
        }
    }

    @Override
    public void disable() {
        super.disable();
        this.mekanismEntityClass = null;
    }

    /**
     * Exposed for callers; isMekanismEntity does not read these flags.
     */
    public boolean protectInEntityLimiter() {
        return protectInEntityLimiter;
    }

    public boolean protectInMobClear() {
        return protectInMobClear;
    }

    public boolean isMekanismEntity(Entity entity) {
        if (!protectMekanismEntities || entity == null || mekanismEntityClass == null) {
            return false;
        }
        try {
            return mekanismEntityClass.isInstance(entity);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
