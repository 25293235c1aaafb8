/*
 * Decides whether the Galosphere integration counts as loaded: tryEnable needs the mod's main
 * class on the classpath and then reads an enabled flag, isLoaded reports that flag, and disable
 * clears it after the base cleanup.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class GalosphereForgeIntegration extends AbstractForgeIntegration {

    private final ForgeConfig config;
    public static final String ID = "galosphere";

    private boolean loaded = false;

    public GalosphereForgeIntegration(final ForgeConfig config) {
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

    /**
     * Reads enabled from the integration's section when present, else from
     * integrations.galosphere.enabled. An unset key means true.
     */
    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // A missing Galosphere class ends tryEnable with ClassNotFoundException.
        Class.forName("com.alex.galosphere.Galosphere");
        // Reached only if the lookup above succeeded, so a throw leaves loaded at its prior value,
        // false on a new instance; a section holding enabled: false keeps it false even with the
        // mod present.
        this.loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.galosphere.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

}
