/*
 * Reads two settings for infernal mobs and then checks that the mod's core class can be loaded
 * with Class.forName, which throws when the class is absent. Each setting comes from the
 * integration's own section when integrationConfig() returns one, and otherwise from a dotted key
 * on the root config. Callers read the stored values through the two getters. They can also ask
 * isInfernalMob whether an entity's runtime class sits in a package whose name contains
 * "infernalmobs".
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class InfernalMobsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "infernalmobs";
    
    private final ForgeConfig config;
    private boolean infernalEntityAlwaysProtected;
    private int infernalProtectionRadius;

    public InfernalMobsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    public String modId() {
        return "infernalmobs";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig integrationSection = integrationConfig();
        // Both values are read before the class probe, so they are already set when the probe
        // throws.
        infernalEntityAlwaysProtected = integrationSection != null 
            ? integrationSection.getBoolean("infernal_entity_always_protected", true)
            : config.getBoolean("integrations.infernalmobs.infernal_entity_always_protected", true);
        infernalProtectionRadius = integrationSection != null 
            ? integrationSection.getInt("infernal_protection_radius", 16)
            : config.getInt("integrations.infernalmobs.infernal_protection_radius", 16);
        Class.forName("atomicstryker.infernalmobs.common.InfernalMobsCore");
    }
    
    @Override
    public void disable() {
        super.disable();
    }
    
    public boolean isInfernalEntityAlwaysProtected() {
        return infernalEntityAlwaysProtected;
    }
    
    public int getInfernalProtectionRadius() {
        return infernalProtectionRadius;
    }
    
    public boolean isInfernalMob(Entity entity) {
        if (entity == null) return false;
        try {
            // The match is a substring test on the package name. A class in a package named
            // x.infernalmobs.entity gives true, and a class in net.minecraft.world.entity gives
            // false.
            return entity.getClass().getPackageName().contains("infernalmobs");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
