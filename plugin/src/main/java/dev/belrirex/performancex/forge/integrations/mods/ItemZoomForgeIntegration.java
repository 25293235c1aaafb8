package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Checks for the mod's main class and, once it is found, stores the enabled flag from the
 * integration's section or else from integrations.itemzoom.enabled, defaulting to true. isLoaded
 * returns the flag. disable resets it, so the integration reports not loaded until tryEnable
 * succeeds again.
 */
public final class ItemZoomForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "itemzoom";
    
    private final ForgeConfig config;
    private boolean loaded = false;

    public ItemZoomForgeIntegration(ForgeConfig config) {
        this.config = config;
    }
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    public String modId() {
        return "itemzoom";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig integrationSection = integrationConfig();
        Class.forName("com.obsidian_ui.itemzoom.ItemZoom");
        loaded = integrationSection != null 
            ? integrationSection.getBoolean("enabled", true)
            : config.getBoolean("integrations.itemzoom.enabled", true);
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
