/*
 * Marks Macaw's Furniture as loaded when its main class loads and the enabled setting is true,
 * reading it from the integration's own section or else from the root config.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Thin probe for Macaw's Mods Furniture: reads the enabled flag from the
 * config and checks that the mod's main class is present.
 */
public final class MacawsFurnitureForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "macaws_furniture";

    private final ForgeConfig config;
    /**
     * Changes only at the last step of tryEnable and in disable, which resets it.
     */
    private boolean loaded = false;

    public MacawsFurnitureForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }

    @Override
    public String modId() {
        return "macaws_furniture";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();
        // Probing first means a missing class throws before loaded is touched, so a failed enable
        // leaves loaded unchanged.
        Class.forName("com.mcwmacaws.furniture.McwFurniture");
        loaded = cfg != null
                ? cfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.macaws_furniture.enabled", true);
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
