/*
 * Identifies Immersive Engineering entities so entity limiting and mob clearing can spare them.
 * tryEnable reads three flags and resolves the mod's entity base class under either of two names.
 * isIEEntity tests an entity against that class or against the mod's package prefix.
 * protectInEntityLimiter and protectInMobClear let callers choose which features apply the check.
 * disable clears the class, after which isIEEntity returns false.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class LegacyImmersiveEngineeringForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "immersiveengineering";

    private final LegacyForgeConfig config;
    private boolean protectEntities = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInMobClear = true;

    /**
     * Base class resolved in tryEnable. While it is null, isIEEntity returns false without trying
     * the name prefix.
     */
    private Class<?> ieEntityClass;

    public LegacyImmersiveEngineeringForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "immersiveengineering";
    }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig ic = integrationConfig();
        // Only protect_entities has a top-level fallback key. The other two flags default to true
        // when the integration section is missing.
        this.protectEntities = ic != null
                ? ic.getBoolean("protect_entities", true)
                : config.getBoolean("integrations.immersiveengineering.protect_entities", true);
        this.protectInEntityLimiter = ic != null
                ? ic.getBoolean("protect_in_entity_limiter", true)
                : true;
        this.protectInMobClear = ic != null
                ? ic.getBoolean("protect_in_mob_clear", true)
                : true;

        // Tries the first class name, then the second. If neither exists, the second
        // ClassNotFoundException propagates out of tryEnable.
        try {
            this.ieEntityClass = Class.forName("blusunrize.immersiveengineering.common.entities.IEEntityBase");
        } catch (ClassNotFoundException ignored) {
            this.ieEntityClass = Class.forName("blusunrize.immersiveengineering.common.entities.EntityIEBase");
        }
    }

    @Override
    public void disable() {
        super.disable();
        this.ieEntityClass = null;
    }

    public boolean protectInEntityLimiter() {
        return protectInEntityLimiter;
    }

    public boolean protectInMobClear() {
        return protectInMobClear;
    }

    public boolean isIEEntity(Entity entity) {
        if (!protectEntities || entity == null || ieEntityClass == null) {
            return false;
        }
        try {
            // An entity counts either as an instance of the base class or because its class name
            // starts with the mod's package. A subclass placed in another package still matches
            // through isInstance.
            return ieEntityClass.isInstance(entity) || entity.getClass().getName().startsWith("blusunrize.immersiveengineering");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
