/*
 * Confirms Pretty Pipes is installed, then records whether the integration is switched on in
 * config, which isLoaded reports. The class check comes first, so a missing mod throws before
 * loaded changes. disable resets loaded to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class PrettyPipesForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "prettypipes";

    private final ForgeConfig config;

    private boolean loaded = false;

    public PrettyPipesForgeIntegration(ForgeConfig config) {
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
        ForgeConfig cfg = integrationConfig();
        Class.forName("de.ellpeck.prettypipes.PrettyPipes");
        // Reads the section's enabled key when a section exists, otherwise
        // integrations.prettypipes.enabled from the root config; both default to true.
        loaded = cfg != null ? cfg.getBoolean("enabled", true) :
                 config.getBoolean("integrations.prettypipes.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
