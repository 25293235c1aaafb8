/*
 * Supplies BYG-related settings and a check for BYG entities: tryEnable reads an exclusion list
 * and a protect flag, then probes for the mod's class, and the getters and isBYGMob serve these to
 * callers.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;

public final class BYGForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "byg";

    private final ForgeConfig config;
    private List<String> biomeMobExclusionList = Collections.emptyList();
    private boolean protectBiomeMobs = false;

    public BYGForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "byg"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Without an integration section the list stays empty; unlike the flag on the next line,
        // it has no shared-config fallback.
        biomeMobExclusionList = ic != null ? ic.getStringList("biome_mob_exclusion_list") : Collections.emptyList();
        protectBiomeMobs = ic != null ? ic.getBoolean("protect_biome_mobs", false) : config.getBoolean("integrations.byg.protect_biome_mobs", false);
        // The settings above are already stored if this throws because the mod is absent.
        Class.forName("potionstudios.byg.BYG");
    }

    @Override public void disable() {
        super.disable();
    }

    public List<String> getBiomeMobExclusionList() { return biomeMobExclusionList; }
    public boolean protectBiomeMobs() { return protectBiomeMobs; }

    public boolean isBYGMob(Entity entity) {
        if (entity == null) return false;
        try {
            // Matches any entity whose class package name contains byg, so a class in package
            // potionstudios.byg.entity would match; a null entity already returned false above.
            return entity.getClass().getPackageName().contains("byg");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
