/*
 * Enables when vazkii.botania.common.Botania can be loaded and stores the configured enabled flag,
 * which isLoaded reports until disable resets it to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class BotaniaForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "botania";

    private final ForgeConfig config;
    private boolean loaded = false;

    public BotaniaForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "botania"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws ClassNotFoundException when absent, before loaded is assigned.
        Class.forName("vazkii.botania.common.Botania");
        // Uses the section's enabled key when integrationConfig() is non-null, else
        // integrations.botania.enabled on the constructor config; a missing key yields true.
        this.loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.botania.enabled", true);
    }

    @Override
    public void disable() {
        // loaded is cleared only after super.disable() returns.
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
