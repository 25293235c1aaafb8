/*
 * Detects Habitat and records whether it is switched on. tryEnable fetches the integration
 * section, requires the mod's main class, and then sets the loaded flag from the enabled setting.
 * isLoaded reports that flag, and disable clears it, so the flag reflects the latest enable or
 * disable call.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class HabitatForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "habitat";

    private final ForgeConfig config;
    /**
     * Starts false, so isLoaded reports false until tryEnable completes successfully.
     */
    private boolean loaded = false;

    public HabitatForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "habitat";
    }

    @Override
    public void tryEnable() throws Throwable {
        var cfg = integrationConfig();
        // If this throws, the assignment below is skipped and loaded keeps its previous value.
        Class.forName("com.jozufozu.habitat.Habitat");
        // Reads the section's "enabled" key, else integrations.habitat.enabled, defaulting to
        // true. It is assigned after the class check runs.
        loaded = cfg != null ? cfg.getBoolean("enabled", true) : config.getBoolean("integrations.habitat.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared after the base class's disable, so isLoaded returns false until the next
        // successful tryEnable.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
