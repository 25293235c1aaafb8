/*
 * Derives a loaded flag from the enabled setting, but only after the mod's main class loads;
 * otherwise tryEnable throws ClassNotFoundException and the flag keeps its value. disable resets
 * it to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class OrnamentedForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "ornamented";

    private final ForgeConfig config;
    private boolean loaded = false;

    public OrnamentedForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "ornamented";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig section = integrationConfig();
        Class.forName("com.teamabnormals.ornamented.core.Ornamented");
        // Uses the section's enabled key when a section exists, or integrations.ornamented.enabled
        // from the root config; missing keys give true.
        this.loaded = section != null
                ? section.getBoolean("enabled", true)
                : config.getBoolean("integrations.ornamented.enabled", true);

    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

}
