/*
 * Integration that sets its own loaded flag in tryEnable from the enabled switch, but only after
 * probing the AdvancedPeripherals2 class. The switch comes from its section, or else from
 * integrations.advancedperipherals2.enabled, and defaults to true.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AdvancedPeripherals2ForgeIntegration extends AbstractForgeIntegration {
    
    public static final String ID = "advancedperipherals2";
    
    private final ForgeConfig config;
    /**
     * Kept here and returned by the isLoaded override; disable sets it back to false.
     */
    private boolean loaded = false;

    public AdvancedPeripherals2ForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "advancedperipherals2"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // If this class is missing, tryEnable throws and loaded keeps its previous value.
        Class.forName("de.srendi.advancedperipherals.AdvancedPeripherals2");
        // loaded follows the "enabled" setting, and it is read after the class probe runs.
        this.loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.advancedperipherals2.enabled", true);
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
