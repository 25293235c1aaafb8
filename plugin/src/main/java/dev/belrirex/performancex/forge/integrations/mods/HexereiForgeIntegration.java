/*
 * Detects Hexerei and classifies its entities. tryEnable reads two flags, both defaulting to true,
 * and then requires the mod's main class. The flags are assigned before that check, so they hold
 * their configured values even when enabling fails. isRitualEntity and isFamiliarEntity test an
 * entity's class names, and each returns false whenever its own flag is off.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class HexereiForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "hexerei";

    private final ForgeConfig config;
    /**
     * Both flags start true, so the entity checks are active even before tryEnable runs.
     */
    private boolean protectRitualEntities = true;
    private boolean skipFamiliarEntitiesFromCulling = true;

    public HexereiForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "hexerei";
    }

    @Override
    public void tryEnable() throws Throwable {
        var cfg = integrationConfig();
        // Each flag comes from the integration section when one exists, else from the matching
        // integrations.hexerei key in the global config.
        protectRitualEntities = cfg != null
            ? cfg.getBoolean("protect_ritual_entities", true)
            : config.getBoolean("integrations.hexerei.protect_ritual_entities", true);

        skipFamiliarEntitiesFromCulling = cfg != null
            ? cfg.getBoolean("skip_familiar_entities_from_culling", true)
            : config.getBoolean("integrations.hexerei.skip_familiar_entities_from_culling", true);

        Class.forName("net.joefoxe.hexerei.Hexerei");
    }

    @Override
    public void disable() {
        super.disable();
    }

    /**
     * Returns only the flag; isFamiliarEntity already folds this flag into its own answer.
     */
    public boolean skipFamiliarEntitiesFromCulling() {
        return skipFamiliarEntitiesFromCulling;
    }

    public boolean isRitualEntity(Entity entity) {
        // A disabled flag or a null entity returns false before any reflection is done.
        if (!protectRitualEntities || entity == null) return false;
        try {
            // Any entity from a Hexerei package counts
            String pkg = entity.getClass().getPackageName();
            return pkg.contains("hexerei");
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean isFamiliarEntity(Entity entity) {
        // Both tests must pass: a simple name containing Familiar outside a hexerei package fails,
        // as does a hexerei class without Familiar in its name. Every match here also satisfies
        // isRitualEntity when both flags are on, because its package contains hexerei.
        if (!skipFamiliarEntitiesFromCulling || entity == null) return false;
        try {
            // Familiars are matched as *Familiar* classes under Hexerei packages
            return entity.getClass().getSimpleName().contains("Familiar")
                && entity.getClass().getPackageName().contains("hexerei");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
