/*
 * Holds an enabled flag and an exclusion switch for one mod integration. tryEnable first probes
 * the mod's class, then reads both values from the section config or from integrations.glassential
 * keys, and disable clears both after the base class's own disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class GlassentialForgeIntegration extends AbstractForgeIntegration {

    private final ForgeConfig config;
    public static final String ID = "glassential";

    private boolean loaded = false;
    /**
     * Starts true, but disable sets it to false. Before any tryEnable the getter returns true;
     * after disable it returns false.
     */
    private boolean excludeEnergyGlassTiles = true;

    public GlassentialForgeIntegration(final ForgeConfig config) {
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
        final ForgeConfig ic = integrationConfig();
        // If this throws, both fields keep their current values.
        Class.forName("com.supermartijn642.glassential.Glassential");
        this.loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.glassential.enabled", true);
        // True is the fallback. With ic null and the global key unset, this becomes true even when
        // enabled is false.
        this.excludeEnergyGlassTiles = ic != null ? ic.getBoolean("exclude_energy_glass_tiles", true)
                : config.getBoolean("integrations.glassential.exclude_energy_glass_tiles", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
        // Set false rather than back to the initial true, so the getter after disable differs from
        // the getter before tryEnable.
        this.excludeEnergyGlassTiles = false;
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Returns the raw field. Callers wanting to honor enabled must also check isLoaded.
     */
    public boolean excludeEnergyGlassTiles() {
        return this.excludeEnergyGlassTiles;
    }

}
