/*
 * Integration that probes the Ambient Sounds class and, once it is found, takes its loaded state
 * from the enabled switch. The switch is read from its section or from
 * integrations.ambientsounds.enabled, true by default, and disable clears the flag.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AmbientSoundsForgeIntegration extends AbstractForgeIntegration {
    
    public static final String ID = "ambientsounds";
    
    private final ForgeConfig config;
    /**
     * Own flag, read by the isLoaded override instead of the base class field.
     */
    private boolean loaded = false;

    public AmbientSoundsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "ambientsounds"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // If the class is absent this throws, and loaded keeps its earlier value.
        Class.forName("team.creative.ambientsounds.AmbientSounds");
        // loaded follows the "enabled" setting, and it is read after the class probe runs.
        this.loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.ambientsounds.enabled", true);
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
