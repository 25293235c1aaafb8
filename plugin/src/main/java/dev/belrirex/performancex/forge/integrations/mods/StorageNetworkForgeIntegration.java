/*
 * Detects the storagenetwork mod and reads two settings: an enabled flag and whether network
 * master tiles are excluded. Both default to true. tryEnable sets neither unless the mod's main
 * class loads. disable resets both to false, so both read false before a successful tryEnable and
 * after disabling.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class StorageNetworkForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "storagenetwork";
    
    private final ForgeConfig config;
    private boolean loaded = false;
    private boolean excludeNetworkMasterTiles = false;

    public StorageNetworkForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "storagenetwork"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig integrationCfg = integrationConfig();
        // Checked first; a missing main class throws out of tryEnable.
        Class.forName("com.lothrazar.storagenetwork.StorageNetworkMod");
        loaded = integrationCfg != null
                ? integrationCfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.storagenetwork.enabled", true);
        // Uses the same source rule as loaded: the key is read from the integration section when
        // integrationConfig returns one, otherwise under the integrations.storagenetwork prefix of
        // the top-level config.
        excludeNetworkMasterTiles = integrationCfg != null
                ? integrationCfg.getBoolean("exclude_network_master_tiles", true)
                : config.getBoolean("integrations.storagenetwork.exclude_network_master_tiles", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        // Reset together with loaded so that no setting from an earlier enable survives a disable.
        excludeNetworkMasterTiles = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * This value is not tied to loaded. With enabled set to false and this key unset, isLoaded
     * returns false while this returns true.
     */
    public boolean excludeNetworkMasterTiles() {
        return excludeNetworkMasterTiles;
    }
}
