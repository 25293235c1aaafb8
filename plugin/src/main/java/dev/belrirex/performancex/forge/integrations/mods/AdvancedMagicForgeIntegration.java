/*
 * Integration whose own loaded flag is set by tryEnable from the enabled switch once the mod class
 * probe succeeds. The switch is read from its section or from integrations.advancedmagic.enabled,
 * and disable clears the flag.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AdvancedMagicForgeIntegration extends AbstractForgeIntegration {
    
    public static final String ID = "advancedmagic";
    
    private final ForgeConfig config;
    /**
     * Private flag read by the isLoaded override; tryEnable and disable are its only writers here.
     */
    private boolean loaded = false;

    public AdvancedMagicForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "advancedmagic"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A missing class throws before loaded is assigned, leaving it unchanged.
        Class.forName("com.advancedmagic.AdvancedMagic");
        // loaded follows the "enabled" setting, and it is read after the class probe runs.
        this.loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.advancedmagic.enabled", true);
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
