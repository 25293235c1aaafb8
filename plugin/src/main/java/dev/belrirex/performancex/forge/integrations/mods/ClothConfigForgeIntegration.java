/*
 * Confirms that the Cloth Config initializer class can be loaded, then records whether the
 * integration is switched on. isLoaded reports that flag until disable clears it. The setting
 * comes from the integration's own section when integrationConfig() returns one, and otherwise
 * from the dotted global key.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ClothConfigForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "cloth-config";

    private final ForgeConfig config;
    private boolean loaded = false;

    public ClothConfigForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "cloth_config";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("me.shedaniel.clothconfig.ClothConfigInitializer");
        // Reached only if Class.forName did not throw, so a missing class leaves loaded false on a
        // first attempt. Both lookups pass true as the default.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.cloth-config.enabled", true);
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

    /**
     * Answers true without consulting loaded or the class lookup.
     */
    public boolean isLibraryAvailable() {
        return true;
    }
}
