/*
 * Checks that the KleeSlabs class can be loaded and records whether the integration is enabled.
 * The loaded flag is written only by tryEnable, cleared by disable, and read through isLoaded.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class KleeSlabsForgeIntegration extends AbstractForgeIntegration {


    public static final String ID = "kleeslabs";
    private final ForgeConfig config;
    private boolean loaded = false;

    public KleeSlabsForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return "kleeslabs"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("net.blay09.mods.kleeslabs.KleeSlabs");
        // This line is reached only if the class lookup succeeds, so a missing mod leaves loaded
        // false. The per-integration config is used when present; otherwise
        // integrations.kleeslabs.enabled is used, and both default to true.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.kleeslabs.enabled", true);
    }

    @Override public void disable()    { super.disable(); loaded = false; }
    @Override public boolean isLoaded() { return loaded; }

}
