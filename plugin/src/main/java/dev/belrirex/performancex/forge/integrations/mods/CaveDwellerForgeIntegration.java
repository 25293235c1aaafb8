/*
 * Turns on an integration for the cave dweller mod only if its main class can be found, and holds
 * two switches read from config: whether the integration counts as loaded and whether the cave
 * dweller is always protected. tryEnable sets both switches, disable clears both, and callers read
 * them through isLoaded and alwaysProtectCaveDweller.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CaveDwellerForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "cavedweller";
    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * False until tryEnable succeeds and reset to false by disable, so callers see no protection
     * while the integration is off, whatever the config says.
     */
    private boolean alwaysProtectCaveDweller = false;

    public CaveDwellerForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "cavedweller"; }

    /**
     * Both flags are set after the class lookup, so they stay as they were if the
     * lookup throws. Both default to true.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.androsa.cavedweller.CaveDweller");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.cavedweller.enabled", true);
        alwaysProtectCaveDweller = ic != null ? ic.getBoolean("always_protect_cave_dweller", true) : config.getBoolean("integrations.cavedweller.always_protect_cave_dweller", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        alwaysProtectCaveDweller = false;
    }

    @Override public boolean isLoaded() { return loaded; }
    public boolean alwaysProtectCaveDweller() { return alwaysProtectCaveDweller; }
}
