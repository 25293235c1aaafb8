/*
 * Holds whether the RFTools Builder integration is enabled. The class lookup in tryEnable must
 * succeed before the config flag is read into loaded. disable resets the flag after the base
 * class's own handling.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class RFToolsBuilderForgeIntegration extends AbstractForgeIntegration {

    /**
     * Used for both id() and modId(), and equal to the segment in the dotted fallback key
     * integrations.rftoolsbuilder.enabled.
     */
    public static final String ID = "rftoolsbuilder";

    private final ForgeConfig config;

    private boolean loaded = false;

    public RFToolsBuilderForgeIntegration(ForgeConfig config) {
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
        // A missing class throws here, before loaded is assigned, so the flag is left as it was.
        Class.forName("mcjty.rftoolsbuilder.RFToolsBuilder");
        // Uses the section's "enabled" key when a section exists, otherwise the full dotted path
        // under the root config; the default is true.
        loaded = cfg != null ? cfg.getBoolean("enabled", true) :
                 config.getBoolean("integrations.rftoolsbuilder.enabled", true);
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
