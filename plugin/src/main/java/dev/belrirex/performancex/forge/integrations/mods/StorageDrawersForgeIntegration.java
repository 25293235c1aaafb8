/*
 * Reports whether the storagedrawers mod is present and turned on. tryEnable first loads the mod's
 * main class, then reads an enabled flag into loaded; isLoaded returns that flag and disable
 * clears it. The flag comes from the integration's own config when integrationConfig returns one,
 * otherwise from the full dotted path in the top-level config.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class StorageDrawersForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "storagedrawers";
    
    private final ForgeConfig config;
    private boolean loaded = false;

    public StorageDrawersForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "storagedrawers"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig integrationCfg = integrationConfig();
        // Runs before the config read and throws ClassNotFoundException if the mod is not
        // installed.
        Class.forName("com.jaquadro.minecraft.storagedrawers.StorageDrawers");
        // Both lookups default to true, so a present mod with no setting counts as loaded. When
        // Class.forName throws, this assignment never runs and loaded keeps its prior value, which
        // is false after construction or disable.
        loaded = integrationCfg != null
                ? integrationCfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.storagedrawers.enabled", true);
    }

    @Override
    public void disable() {
        // The base cleanup runs first, then the flag is cleared so isLoaded reports false
        // afterwards.
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
