/*
 * Identifies Refined Storage entities so entity limiting and mob clearing can spare them.
 * tryEnable reads three flags, optionally resolves a security-card-bound entity type and then
 * requires the mod's Platform class. isRSNetworkEntity matches an entity by that type or by
 * package prefix. disable clears the optional type, but matching by class name keeps working
 * afterwards.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class LegacyRefinedStorageForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "refinedstorage";

    private final LegacyForgeConfig config;
    private boolean protectEntities = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInMobClear = true;

    /**
     * Optional: null when the lookup fails, which leaves isRSNetworkEntity with only the name
     * check.
     */
    private Class<?> rsEntityClass;

    public LegacyRefinedStorageForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "refinedstorage";
    }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig ic = integrationConfig();
        this.protectEntities = ic != null
                ? ic.getBoolean("protect_entities", true)
                : config.getBoolean("integrations.refinedstorage.protect_entities", true);
        this.protectInEntityLimiter = ic != null
                ? ic.getBoolean("protect_in_entity_limiter", true)
                : true;
        this.protectInMobClear = ic != null
                ? ic.getBoolean("protect_in_mob_clear", true)
                : true;

        // A missing type is ignored, so enabling does not depend on it.
        try {
            this.rsEntityClass = Class.forName("com.refinedmods.refinedstorage.common.security.SecurityCardBoundEntity");
        } catch (ClassNotFoundException ignored) {
        }

        // Required presence check. It runs after the optional lookup, so rsEntityClass may already
        // be set when this throws and tryEnable fails.
        Class.forName("com.refinedmods.refinedstorage.common.Platform");
    }

    @Override
    public void disable() {
        super.disable();
        this.rsEntityClass = null;
    }

    public boolean protectInEntityLimiter() {
        return protectInEntityLimiter;
    }

    public boolean protectInMobClear() {
        return protectInMobClear;
    }

    public boolean isRSNetworkEntity(Entity entity) {
        // No enablement guard here: only protect_entities being off or a null entity return false
        // early.
        if (!protectEntities || entity == null) {
            return false;
        }

        if (rsEntityClass != null) {
            try {
                // A match returns immediately; a miss or an exception falls through to the name
                // test.
                if (rsEntityClass.isInstance(entity)) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
        }

        try {
            // A plain string prefix test, so any class name beginning with these characters
            // matches.
            return entity.getClass().getName().startsWith("com.refinedmods.refinedstorage");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
