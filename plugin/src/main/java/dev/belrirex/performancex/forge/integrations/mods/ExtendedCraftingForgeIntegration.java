/*
 * Detects the Extended Crafting main class and stores the enabled flag that isLoaded returns. The
 * flag is taken from integrationConfig() if that returns an object, otherwise from
 * integrations.extendedcrafting.enabled; an absent key means true. disable calls the superclass
 * first and then clears the flag.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ExtendedCraftingForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "extendedcrafting";

    private final ForgeConfig config;
    /**
     * Only tryEnable sets this to true, and only after the class has been found.
     */
    private boolean loaded = false;

    public ExtendedCraftingForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "extendedcrafting";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A missing class throws ClassNotFoundException out of tryEnable before the flag is read.
        Class.forName("com.blakebr0.extendedcrafting.ExtendedCrafting");
        this.loaded = ic != null
            ? ic.getBoolean("enabled", true)
            : config.getBoolean("integrations.extendedcrafting.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
