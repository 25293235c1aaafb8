/*
 * Reads two protection settings for Majrusz's Progressive Difficulty, confirms the mod by loading
 * either of two candidate main classes, and offers a package-name test for entities. The settings
 * are assigned before the probe, so they reflect the config even when tryEnable throws, and
 * disable leaves them untouched.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class MajruszsProgressiveDifficultyForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "majruszsdifficulty";

    private final ForgeConfig config;
    private boolean enhancedMobAlwaysProtected = true;
    /**
     * Holds 16 until tryEnable reads a configured value; no range check is applied, so zero or
     * negative values pass through.
     */
    private int difficultyProtectionRadius = 16;

    public MajruszsProgressiveDifficultyForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }

    @Override
    public String modId() {
        return "majruszsdifficulty";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();
        enhancedMobAlwaysProtected = cfg != null
                ? cfg.getBoolean("enhanced_mob_always_protected", true)
                : config.getBoolean("integrations.majruszsdifficulty.enhanced_mob_always_protected", true);
        difficultyProtectionRadius = cfg != null
                ? cfg.getInt("difficulty_protection_radius", 16)
                : config.getInt("integrations.majruszsdifficulty.difficulty_protection_radius", 16);

        String[] candidates = new String[] {
                "com.majruszsdifficulty.MajruszsProgressiveDifficulty",
                "pl.majruszs.difficulty.MajruszsDifficulty"
        };
        boolean ok = false;
        // Stops at the first class that resolves; ok stays false only if every candidate throws.
        for (String fqn : candidates) {
            try {
                Class.forName(fqn);
                ok = true;
                break;
            } catch (ClassNotFoundException ignored) {
                // try next
            }
        }
        if (!ok) {
            throw new ClassNotFoundException("Could not locate MajruszsProgressiveDifficulty main class");
        }
    }

    @Override
    public void disable() {
        super.disable();
    }

    public boolean enhancedMobAlwaysProtected() {
        return enhancedMobAlwaysProtected;
    }

    public int getDifficultyProtectionRadius() {
        return difficultyProtectionRadius;
    }

    public boolean isEnhancedMob(Entity entity) {
        if (entity == null) {
            return false;
        }
        try {
            String pkg = entity.getClass().getPackageName();
            // Matching is by substring of the package name, e.g. com.majruszsdifficulty.entities
            // gives true and net.minecraft.world.entity gives false; the result does not depend on
            // whether tryEnable succeeded.
            return pkg.contains("majruszsdifficulty") || pkg.contains("majruszs");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
