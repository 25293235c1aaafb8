/*
 * Ties the plugin to the autonomousagents mod: tryEnable confirms the mod's class loads, then
 * stores the enabled setting in loaded, which isLoaded reports until disable resets it to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AutonomousAgentsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "autonomousagents";

    private final ForgeConfig config;
    private boolean loaded = false;

    public AutonomousAgentsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "autonomousagents"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // If the class is missing this throws ClassNotFoundException, so loaded keeps its previous
        // value.
        Class.forName("com.autonomousagents.AutonomousAgents");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.autonomousagents.enabled", true);
    }

    @Override public void disable() {
        super.disable();
        loaded = false;
    }

    @Override public boolean isLoaded() { return loaded; }
}
