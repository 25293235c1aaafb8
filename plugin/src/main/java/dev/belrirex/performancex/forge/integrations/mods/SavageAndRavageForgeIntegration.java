/*
 * Reads protection settings for a mod's mobs and classifies entities as that mod's mobs by the
 * package name of their runtime class. tryEnable stores protectModMobs and the protected type list
 * before checking that the mod's main class loads, so those values are kept even when that check
 * throws.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;

public final class SavageAndRavageForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "savageandravage";
    private final ForgeConfig config;
    private boolean protectModMobs = true;
    /**
     * Empty until tryEnable runs and emptied again by disable, which leaves protectModMobs
     * unchanged; the getter hands back the stored reference.
     */
    private List<String> protectedMobTypes = Collections.emptyList();

    public SavageAndRavageForgeIntegration(ForgeConfig config) {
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
        ForgeConfig ic = integrationConfig();
        protectModMobs = ic != null
                ? ic.getBoolean("protect_mod_mobs", true)
                : config.getBoolean("integrations.savageandravage.protect_mod_mobs", true);
        protectedMobTypes = ic != null
                ? ic.getStringList("protected_mob_types")
                : config.getStringList("integrations.savageandravage.protected_mob_types");
        Class.forName("com.teamabnormals.savage_and_ravage.core.SavageAndRavage");
    }

    @Override
    public void disable() { super.disable(); protectedMobTypes = Collections.emptyList(); }
    public boolean protectModMobs() { return protectModMobs; }
    public List<String> getProtectedMobTypes() { return protectedMobTypes; }

    public boolean isModMob(Entity entity) {
        // Returns false whenever protection is off, so setting protect_mod_mobs to false also
        // stops any entity from being classified as the mod's mob.
        if (!protectModMobs || entity == null) {
            return false;
        }
        try {
            // A substring test: a class in a package such as com.example.savage_and_ravage.entity
            // matches, and any failure while reading the package name yields false.
            return entity.getClass().getPackageName().contains("savage_and_ravage");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
