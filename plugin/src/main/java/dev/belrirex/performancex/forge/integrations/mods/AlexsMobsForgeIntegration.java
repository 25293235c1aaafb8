/*
 * Integration that loads the Alex's Mobs class and then sets its own loaded flag from the enabled
 * switch. The switch is taken from its section or from integrations.alexsmobs.enabled and defaults
 * to true.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AlexsMobsForgeIntegration extends AbstractForgeIntegration {
    
    public static final String ID = "alexsmobs";
    
    private final ForgeConfig config;
    /**
     * Returned by the isLoaded override; only tryEnable and disable write it here.
     */
    private boolean loaded = false;

    public AlexsMobsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "alexsmobs"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A failed lookup throws before loaded is set, leaving the flag unchanged.
        Class.forName("com.github.alexmodguy.alexsmobs.AlexsMobs");
        // loaded follows the "enabled" setting, and it is read after the class probe.
        this.loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.alexsmobs.enabled", true);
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
