/*
 * Gates an integration on loading one class, then reads two flags. The flags come from the
 * integration's own config section, or from dotted keys in the root config when that section is
 * null. isLoaded reports the enabled flag rather than the probe alone, excludeVsComputerTiles
 * exposes the second flag to callers, and disable clears both.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ValkyrienComputersForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "valkyrienskies_computers";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Starts true, so the getter answers true before tryEnable has run.
     */
    private boolean excludeVsComputerTiles = true;

    public ValkyrienComputersForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "valkyrienskies_computers";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // The flags are assigned after this probe, so they are not set when the class
        // is missing and this throws.
        Class.forName("org.valkyrienskies.computers.VSComputers");
        // Example: with no section and a root config lacking the key, the result is true. A
        // section holding enabled=false yields false even though the class loaded.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.valkyrienskies_computers.enabled", true);
        excludeVsComputerTiles = ic != null ? ic.getBoolean("exclude_vs_computer_tiles", true)
                : config.getBoolean("integrations.valkyrienskies_computers.exclude_vs_computer_tiles", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        excludeVsComputerTiles = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean excludeVsComputerTiles() {
        return excludeVsComputerTiles;
    }
}
