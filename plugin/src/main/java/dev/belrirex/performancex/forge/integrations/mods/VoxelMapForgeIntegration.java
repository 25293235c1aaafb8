/*
 * Requires two things before isLoaded turns true: the class probe in tryEnable must succeed and
 * the enabled setting must be true. The setting comes from the integration's section when it
 * exists, otherwise from integrations.voxelmap.enabled, defaulting to true. disable resets it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class VoxelMapForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "voxelmap";

    private final ForgeConfig config;
    private boolean loaded = false;

    public VoxelMapForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "voxelmap";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // This runs before loaded is assigned and throws when the mod is absent.
        Class.forName("com.mamiyaotaru.voxelmap.VoxelMap");
        // A config with enabled=false leaves the class loaded but isLoaded false.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.voxelmap.enabled", true);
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
