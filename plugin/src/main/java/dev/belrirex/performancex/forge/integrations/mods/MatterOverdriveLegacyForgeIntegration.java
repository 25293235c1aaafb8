/*
 * Detects Matter Overdrive Legacy by loading its main class, then reads the enabled flag and
 * whether matter network tiles are excluded, each from the integration's own section or the root
 * config. Both values are false after disable, while excludeMatterNetworkTiles, unlike loaded,
 * starts true before any tryEnable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MatterOverdriveLegacyForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "matteroverdrivelegacy";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Default true, so the getter reports true even before tryEnable; disable sets it to false, so
     * enabling and then disabling leaves it different from its initial value.
     */
    private boolean excludeMatterNetworkTiles = true;

    public MatterOverdriveLegacyForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }

    @Override
    public String modId() {
        return "matteroverdrivelegacy";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();
        Class.forName("matteroverdrive.matter_overdrive.MatterOverdriveLegacy");
        loaded = cfg != null
                ? cfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.matteroverdrivelegacy.enabled", true);
        excludeMatterNetworkTiles = cfg != null
                ? cfg.getBoolean("exclude_matter_network_tiles", true)
                : config.getBoolean("integrations.matteroverdrivelegacy.exclude_matter_network_tiles", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        excludeMatterNetworkTiles = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean excludeMatterNetworkTiles() {
        return excludeMatterNetworkTiles;
    }
}
