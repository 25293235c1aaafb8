/*
 * Confirms ProjectE is installed via its core class, then records whether the integration is
 * switched on in config, which isLoaded reports. A missing class throws before loaded changes, and
 * disable resets loaded to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ProjectEForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "projecte";

    private final ForgeConfig config;

    private boolean loaded = false;

    public ProjectEForgeIntegration(ForgeConfig config) {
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
        Class.forName("moze_intel.projecte.PECore");
        // Reads the section's enabled key when a section exists, otherwise
        // integrations.projecte.enabled from the root config; both default to true.
        loaded = cfg != null ? cfg.getBoolean("enabled", true) :
                 config.getBoolean("integrations.projecte.enabled", true);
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
