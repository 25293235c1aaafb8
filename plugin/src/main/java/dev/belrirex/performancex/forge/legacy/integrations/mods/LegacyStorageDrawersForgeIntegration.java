/*
 * Reads Storage Drawers protection settings and answers whether an entity belongs to that mod's
 * registry namespace. tryEnable fills three flags from integrationConfig() when it returns a
 * section. Without one, only protect_entities has a global fallback key; the other two keep true.
 * It then loads the mod's main class, so enabling throws when the mod is absent. isDrawerEntity
 * depends only on protectEntities, while the limiter and mob-clear flags are just exposed for
 * callers to consult.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Integration: Storage Drawers (storagedrawers) — recognizes entities registered under the
 * {@code storagedrawers} namespace and exposes the protection flags for the entity limiter
 * and mob clear.
 */
public final class LegacyStorageDrawersForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "storagedrawers";

    private final LegacyForgeConfig config;

    private boolean protectEntities = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInMobClear = true;

    public LegacyStorageDrawersForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "storagedrawers"; }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig ic = integrationConfig();
        this.protectEntities = ic != null ? ic.getBoolean("protect_entities", true)
            : config.getBoolean("integrations.storagedrawers.protect_entities", true);
        this.protectInEntityLimiter = ic != null ? ic.getBoolean("protect_in_entity_limiter", true) : true;
        this.protectInMobClear = ic != null ? ic.getBoolean("protect_in_mob_clear", true) : true;
        // Runs after the flags are assigned, so a ClassNotFoundException here leaves the read
        // values in place while tryEnable still fails.
        Class.forName("com.jaquadro.minecraft.storagedrawers.StorageDrawers");
    }

    @Override public void disable() { super.disable(); }

    public boolean protectEntities() { return protectEntities; }
    public boolean protectInEntityLimiter() { return protectInEntityLimiter; }
    public boolean protectInMobClear() { return protectInMobClear; }

    public boolean isDrawerEntity(Entity entity) {
        if (!protectEntities || entity == null) return false;
        try {
            Object key = ForgeRegistries.ENTITY_TYPES.getKey(entity.getType());
            // The registry key prints as namespace:path, so an entity type such as
            // storagedrawers:x matches; an unregistered type gives a null key and false.
            return key != null && key.toString().startsWith("storagedrawers:");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
