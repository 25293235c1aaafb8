/*
 * Detects Immersive Petroleum and tracks whether it is switched on. tryEnable reads the
 * integration section, requires the mod's main class, and then assigns loaded from the enabled
 * setting. isLoaded reports the flag, and disable clears it, so it reflects the latest enable or
 * disable call.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ImmersivePetroleumForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "immersivepetroleum";

    private final ForgeConfig config;
    /**
     * False until a tryEnable call gets past the class check.
     */
    private boolean loaded = false;

    public ImmersivePetroleumForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "immersivepetroleum";
    }

    @Override
    public void tryEnable() throws Throwable {
        var cfg = integrationConfig();
        // When this throws, the assignment below never runs, so loaded keeps whatever value it
        // held before.
        Class.forName("flaxbeard.immersivepetroleum.ImmersivePetroleum");
        // Reads the section's "enabled" key, else integrations.immersivepetroleum.enabled,
        // defaulting to true. It is assigned after the class check.
        loaded = cfg != null ? cfg.getBoolean("enabled", true) : config.getBoolean("integrations.immersivepetroleum.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Reset after the base disable, so isLoaded returns false until tryEnable succeeds again.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
