/*
 * Reads a per-chunk cave mob setting and a mob-clear skip switch, then probes the Alex's Caves
 * class, and tests entities by package name. Settings come from the integration section or from
 * integrations.alexscaves.* and are stored before the probe, so they survive a failed probe.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class AlexsCavesForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "alexscaves";

    private final ForgeConfig config;
    /**
     * -1 when unset; -1 is also the default for a missing key.
     */
    private int maxCaveMobsPerChunk = -1;
    /**
     * Defaults to false when no value is configured.
     */
    private boolean skipInMobClear = false;

    public AlexsCavesForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "alexscaves"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        this.maxCaveMobsPerChunk = ic != null
                ? ic.getInt("max_cave_mobs_per_chunk", -1)
                : config.getInt("integrations.alexscaves.max_cave_mobs_per_chunk", -1);
        this.skipInMobClear = ic != null
                ? ic.getBoolean("skip_in_mob_clear", false)
                : config.getBoolean("integrations.alexscaves.skip_in_mob_clear", false);
        Class.forName("com.github.alexthe666.alexscaves.AlexsCaves");
    }

    @Override public void disable() { super.disable(); }

    public int getMaxCaveMobsPerChunk() { return maxCaveMobsPerChunk; }
    public boolean skipInMobClear() { return skipInMobClear; }

    public boolean isCaveMob(Entity entity) {
        if (entity == null) return false;
        try {
            // Any class whose package contains "alexscaves", such as
            // com.github.alexthe666.alexscaves, counts as a cave mob.
            String pkg = entity.getClass().getPackageName();
            return pkg.contains("alexscaves");
        } catch (Throwable ignored) { return false; }
    }
}
