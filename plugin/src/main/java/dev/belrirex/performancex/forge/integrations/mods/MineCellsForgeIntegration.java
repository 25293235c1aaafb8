/*
 * Reads two protection settings for Mine Cells and tests whether an entity belongs to that mod by
 * its package name. tryEnable fills the boss flag and the radius, from the integration's own
 * section when integrationConfig returns one and otherwise from keys under
 * "integrations.minecells.". Only after that does it look up the mod's main class.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class MineCellsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "minecells";
    private final ForgeConfig config;
    private boolean bossAlwaysProtected;
    /**
     * Falls back to 64 when the key is absent, and stays 0 until tryEnable runs.
     */
    private int dungeonProtectionRadius;

    public MineCellsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "minecells";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        bossAlwaysProtected = modConfig != null
                ? modConfig.getBoolean("boss_always_protected", true)
                : config.getBoolean("integrations.minecells.boss_always_protected", true);
        dungeonProtectionRadius = modConfig != null
                ? modConfig.getInt("dungeon_protection_radius", 64)
                : config.getInt("integrations.minecells.dungeon_protection_radius", 64);
        // Runs after both settings are stored, so they keep the values read even when this lookup
        // throws.
        Class.forName("com.github.mim1q.minecells.MineCells");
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

    public boolean isMineCellsEntity(Entity entity) {
        if (entity == null) {
            return false;
        }
        try {
            // This is a substring test on the package. A class in
            // com.github.mim1q.minecells.entity gives true, one in
            // net.minecraft.world.entity.monster gives false, and anything thrown also yields
            // false.
            return entity.getClass().getPackageName().contains("minecells");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
