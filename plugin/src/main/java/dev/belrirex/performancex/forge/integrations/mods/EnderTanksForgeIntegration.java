/*
 * Integration for Ender Tanks. Once the mod's main class is found, tryEnable reads two flags from
 * config: whether the integration is on and whether ender tank tiles are excluded. isLoaded and
 * excludeEnderTankTiles expose these, and disable resets both to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class EnderTanksForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "endertanks";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * False until tryEnable succeeds, although its configured default is true.
     */
    private boolean excludeEnderTankTiles = false;

    public EnderTanksForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        Class.forName("com.lordmau5.endertanks.EnderTanks");
        loaded = modConfig != null ? modConfig.getBoolean("enabled", true) : config.getBoolean("integrations.endertanks.enabled", true);
        // Uses the same precedence as the enabled flag: per-integration section first, else the
        // global integrations.endertanks key.
        excludeEnderTankTiles = modConfig != null ? modConfig.getBoolean("exclude_ender_tank_tiles", true) : config.getBoolean("integrations.endertanks.exclude_ender_tank_tiles", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        excludeEnderTankTiles = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean excludeEnderTankTiles() {
        return excludeEnderTankTiles;
    }
}
