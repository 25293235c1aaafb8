/*
 * Detects Immersive Engineering and tracks whether it is switched on. tryEnable fetches the
 * integration section, requires the mod's main class, and then sets loaded from the enabled
 * setting. isLoaded returns the flag, and disable clears it, so the flag tracks the most recent
 * enable or disable call.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ImmersiveEngineeringForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "immersiveengineering";

    private final ForgeConfig config;
    /**
     * Starts false, so isLoaded reports false until a tryEnable call succeeds.
     */
    private boolean loaded = false;

    public ImmersiveEngineeringForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "immersiveengineering";
    }

    @Override
    public void tryEnable() throws Throwable {
        var cfg = integrationConfig();
        // If the class is missing, the exception skips the assignment below, so loaded keeps its
        // previous value.
        Class.forName("blusunrize.immersiveengineering.ImmersiveEngineering");
        // Reads the section's "enabled" key, else integrations.immersiveengineering.enabled,
        // defaulting to true. It is assigned after the class check.
        loaded = cfg != null ? cfg.getBoolean("enabled", true) : config.getBoolean("integrations.immersiveengineering.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared after the base disable, so isLoaded returns false until the next successful
        // tryEnable.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
