/*
 * Probes for the Divine Journey 2 entry class, then stores the enabled flag from the section or
 * the main config. isLoaded returns that flag until disable resets it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class DivineJourney2ForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "divinejourney2";
    private final ForgeConfig config;
    private boolean loaded = false;

    public DivineJourney2ForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "divinejourney2"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig section = integrationConfig();
        // The probe precedes the config read, so a missing class throws and loaded stays as it
        // was.
        Class.forName("com.divinejourney.dj2.DivineJourney2");
        // With no section, the dotted integrations.divinejourney2.enabled key is read instead;
        // either way the default is true.
        loaded = section != null
            ? section.getBoolean("enabled", true)
            : config.getBoolean("integrations.divinejourney2.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
