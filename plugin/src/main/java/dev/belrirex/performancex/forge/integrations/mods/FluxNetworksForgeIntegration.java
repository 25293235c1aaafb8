/*
 * Detects the mod by its main class and then reads whether the integration is on and whether its
 * tiles are excluded. `tryEnable` sets both flags together and `disable` clears both, so callers
 * read them only after a successful enable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class FluxNetworksForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "fluxnetworks";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * True from construction until the first `tryEnable` or `disable`, and false after `disable`.
     * Its value before an enable therefore depends on which of these ran last.
     */
    private boolean excludeFluxTiles = true;

    public FluxNetworksForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "fluxnetworks"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws when the mod is absent, before either flag is reassigned.
        Class.forName("sonar.fluxnetworks.FluxNetworks");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.fluxnetworks.enabled", true);
        // Uses the section key when a section exists, else the dotted global key. A missing key
        // yields true.
        excludeFluxTiles = ic != null ? ic.getBoolean("exclude_flux_tiles", true) : config.getBoolean("integrations.fluxnetworks.exclude_flux_tiles", true);
    }

    @Override public void disable() { super.disable(); loaded = false; excludeFluxTiles = false; }

    @Override public boolean isLoaded() { return loaded; }
    public boolean excludeFluxTiles() { return excludeFluxTiles; }
}
