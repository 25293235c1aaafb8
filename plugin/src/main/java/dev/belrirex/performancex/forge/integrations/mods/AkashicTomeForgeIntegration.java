/*
 * Integration that probes the Akashic Tome class and then sets its own loaded flag from the
 * enabled switch. The switch is read from its section, or from integrations.akashictome.enabled
 * when initConfig has not supplied one.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AkashicTomeForgeIntegration extends AbstractForgeIntegration {
    
    public static final String ID = "akashictome";
    
    private final ForgeConfig config;
    /**
     * Read by the isLoaded override; disable resets it to false.
     */
    private boolean loaded = false;

    public AkashicTomeForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "akashictome"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // On a missing class, the exception leaves tryEnable before loaded is written.
        Class.forName("vazkii.akvs.AkashicTome");
        // loaded follows the "enabled" setting, and it is read after the class probe.
        this.loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.akashictome.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }
}
