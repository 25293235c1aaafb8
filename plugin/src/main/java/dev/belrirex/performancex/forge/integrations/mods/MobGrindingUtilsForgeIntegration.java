/*
 * Ties the Mob Grinding Utils integration to that mod's main class and two settings: whether it is
 * enabled and whether grinder tiles are excluded. tryEnable loads the class first and then reads
 * both flags. It takes them from the integration's section when present, otherwise from keys
 * prefixed "integrations.mob_grinding_utils.". disable clears both.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MobGrindingUtilsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "mob_grinding_utils";
    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Reports true from construction until tryEnable or disable overwrites it.
     */
    private boolean excludeGrinderTiles = true;

    public MobGrindingUtilsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "mob_grinding_utils";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        // If this lookup throws, the code below is skipped and both flags stay as they were.
        Class.forName("mob_grinding_utils.mob_grinding_utils.MobGrindingUtils");
        loaded = modConfig != null
                ? modConfig.getBoolean("enabled", true)
                : config.getBoolean("integrations.mob_grinding_utils.enabled", true);
        excludeGrinderTiles = modConfig != null
                ? modConfig.getBoolean("exclude_grinder_tiles", true)
                : config.getBoolean("integrations.mob_grinding_utils.exclude_grinder_tiles", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        excludeGrinderTiles = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean excludeGrinderTiles() {
        return excludeGrinderTiles;
    }
}
