/*
 * Enables when com.blakebr0.botanypots.BotanyPots can be loaded and keeps the configured enabled
 * flag, which isLoaded reports until disable clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class BotanyPotsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "botanypots";

    private final ForgeConfig config;
    private boolean loaded = false;

    public BotanyPotsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "botanypots"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws ClassNotFoundException when absent, before loaded is assigned.
        Class.forName("com.blakebr0.botanypots.BotanyPots");
        // The section's enabled key is used when integrationConfig() is non-null; otherwise
        // integrations.botanypots.enabled is read from the constructor config, defaulting to true.
        this.loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.botanypots.enabled", true);
    }

    @Override
    public void disable() {
        // loaded is reset only after super.disable() completes.
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
