/*
 * Holds the Graveyard mob-protection settings, which tryEnable reads before it probes the mod's
 * main class. isGraveyardMob classifies entities by package name, and disable empties the
 * protected list.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

public final class TheGraveyardForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "the_graveyard";

    private final ForgeConfig config;
    /**
     * Null until tryEnable runs; after that it is always a list.
     */
    private List<String> protectedMobTypes;
    private boolean skipGraveyardMobsInClear;

    public TheGraveyardForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "the_graveyard"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        if (ic != null) {
            List<String> list = ic.getStringList("protected_mob_types");
            // A null result is replaced by an empty list, so the getter never returns null after
            // enabling.
            protectedMobTypes = list != null ? list : new ArrayList<>();
            skipGraveyardMobsInClear = ic.getBoolean("skip_graveyard_mobs_in_clear", false);
        } else {
            // Without a section there is no flat key for the list, only for the skip flag.
            protectedMobTypes = new ArrayList<>();
            skipGraveyardMobsInClear = config.getBoolean("integrations.the_graveyard.skip_graveyard_mobs_in_clear", false);
        }
        Class.forName("com.finallion.graveyard.TheGraveyard");
    }

    @Override
    public void disable() { super.disable(); if (protectedMobTypes != null) protectedMobTypes.clear(); }

    public List<String> getProtectedMobTypes() { return protectedMobTypes; }
    public boolean isSkipGraveyardMobsInClear() { return skipGraveyardMobsInClear; }

    /** Returns true if this entity's class is in a Graveyard package. */
    public boolean isGraveyardMob(Entity entity) {
        if (entity == null) return false;
        try {
            // Ignores both settings: any class whose package name contains graveyard counts.
            return entity.getClass().getPackageName().contains("graveyard");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
