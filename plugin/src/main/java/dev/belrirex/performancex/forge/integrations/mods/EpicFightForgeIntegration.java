/*
 * Integration for Epic Fight. tryEnable reads whether combat entities are protected and the
 * protection radius, then requires the mod's main class. The accessors expose those settings, and
 * isCombatEntity treats an entity as a combat entity when its class's package name contains
 * epicfight.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class EpicFightForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "epicfight";

    private final ForgeConfig config;
    /**
     * Field defaults match the config defaults, so the accessors return true and 8 even before
     * tryEnable runs.
     */
    private boolean protectCombatEntities = true;
    private int combatEntityProtectionRadius = 8;

    public EpicFightForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        protectCombatEntities = modConfig != null ? modConfig.getBoolean("protect_combat_entities", true) : config.getBoolean("integrations.epicfight.protect_combat_entities", true);
        combatEntityProtectionRadius = modConfig != null ? modConfig.getInt("combat_entity_protection_radius", 8) : config.getInt("integrations.epicfight.combat_entity_protection_radius", 8);

        // Probed after the config reads, so a missing class still leaves the configured values in
        // place when this throws.
        Class.forName("yesman.epicfight.main.EpicFightMod");
    }

    @Override
    public void disable() {
        super.disable();
    }

    public boolean protectCombatEntities() {
        return protectCombatEntities;
    }

    public int getCombatEntityProtectionRadius() {
        return combatEntityProtectionRadius;
    }

    public boolean isCombatEntity(Entity entity) {
        if (entity == null) {
            return false;
        }

        try {
            // A null entity or any Throwable while reading the package yields false.
            return entity.getClass().getPackageName().contains("epicfight");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
