/*
 * Reads whether entities from one mod's sword effects should be protected, and offers a check that
 * classifies an entity as belonging to that mod by its package name. The protection flag is read
 * before the class probe. disable changes neither setting here, so the flag keeps its last value.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

/**
 * Integration for Simply Swords support.
 */
public final class SimplySwordsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "simplyswords";
    /**
     * Root config, the fallback source for the protection flag.
     */
    private final ForgeConfig config;

    /**
     * Starts as true and is overwritten in tryEnable.
     */
    private boolean protectSwordEffectEntities = true;

    public SimplySwordsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() {
        return "simplyswords";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Assigned before Class.forName, so the configured value sticks even when the mod's class
        // is missing.
        protectSwordEffectEntities = ic != null
                ? ic.getBoolean("protect_sword_effect_entities", true)
                : config.getBoolean("integrations.simplyswords.protect_sword_effect_entities", true);
        // Any throw here comes after the flag has already been updated.
        Class.forName("net.sweenus.simplyswords.SimplySwords");
    }

    @Override
    public void disable() {
        // Only the base cleanup runs, and protectSwordEffectEntities keeps its value.
        super.disable();
    }

    public boolean protectSwordEffectEntities() { return protectSwordEffectEntities; }

    /**
     * Returns true when the entity's runtime class lives in a package whose name contains
     * "simplyswords" anywhere, including subpackages. It returns false for null or when the lookup
     * throws.
     */
    public boolean isSwordEffectEntity(Entity entity) {
        if (entity == null) return false;
        try {
            return entity.getClass().getPackageName().contains("simplyswords");
        } catch (Throwable ignored) { return false; }
    }
}
