/*
 * Reads Ad Astra mob-limit settings, then probes for the mod class, and offers a package-name test
 * for its entities. Values come from the integration section when initConfig has run, and
 * otherwise from integrations.ad_astra.* in the root config.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class AdAstraForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "ad_astra";

    private final ForgeConfig config;
    /**
     * Stays -1 unless tryEnable reads another value; -1 is also the default for a missing key.
     */
    private int maxSpaceMobsPerChunk = -1;
    private boolean spaceDimensionMobClear = true;

    public AdAstraForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "ad_astra"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        this.maxSpaceMobsPerChunk = ic != null
                ? ic.getInt("max_space_mobs_per_chunk", -1)
                : config.getInt("integrations.ad_astra.max_space_mobs_per_chunk", -1);
        this.spaceDimensionMobClear = ic != null
                ? ic.getBoolean("space_dimension_mob_clear", true)
                : config.getBoolean("integrations.ad_astra.space_dimension_mob_clear", true);
        // The probe runs last, so both settings are stored even if it throws.
        Class.forName("earth.terrarium.adastra.AdAstra");
    }

    @Override
    public void disable() {
        super.disable();
    }

    public int getMaxSpaceMobsPerChunk() { return maxSpaceMobsPerChunk; }
    public boolean spaceDimensionMobClear() { return spaceDimensionMobClear; }

    public boolean isSpaceMob(Entity entity) {
        if (entity == null) return false;
        try {
            // A package such as earth.terrarium.adastra.x matches because it contains "adastra";
            // any package without that substring does not.
            String pkg = entity.getClass().getPackageName();
            return pkg.contains("adastra");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
