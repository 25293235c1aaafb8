/*
 * Reads boss and radius protection settings for Mowzie's Mobs and checks whether an entity's class
 * lives in a package containing "mowziesmobs". tryEnable stores both settings first and only then
 * looks up the mod's main class. Values come from the integration's own section when one exists,
 * otherwise from keys prefixed "integrations.mowziesmobs.".
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class MowziesMobsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "mowziesmobs";
    private final ForgeConfig config;
    private boolean bossAlwaysProtected;
    /**
     * Defaults to 48 when the key is missing, and is 0 before tryEnable runs.
     */
    private int dungeonProtectionRadius;

    public MowziesMobsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "mowziesmobs";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        bossAlwaysProtected = modConfig != null
                ? modConfig.getBoolean("boss_always_protected", true)
                : config.getBoolean("integrations.mowziesmobs.boss_always_protected", true);
        dungeonProtectionRadius = modConfig != null
                ? modConfig.getInt("dungeon_protection_radius", 48)
                : config.getInt("integrations.mowziesmobs.dungeon_protection_radius", 48);
        // Both settings are already stored when this runs, so they remain set even if the lookup
        // throws.
        Class.forName("com.bobmowzie.mowziesmobs.MowziesMobs");
    }

    @Override
    public void disable() {
        super.disable();
    }

    public boolean isBossAlwaysProtected() {
        return bossAlwaysProtected;
    }

    public int getDungeonProtectionRadius() {
        return dungeonProtectionRadius;
    }

    public boolean isMowziesBoss(Entity entity) {
        if (entity == null) {
            return false;
        }
        try {
            // Matches every class whose package contains "mowziesmobs", so any entity of that mod
            // counts, not only its bosses. For example, com.bobmowzie.mowziesmobs.server.entity
            // gives true, and any throw returns false.
            return entity.getClass().getPackageName().contains("mowziesmobs");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
