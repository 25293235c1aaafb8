/*
 * Checks the mod's main class, then reads whether the integration is loaded and whether pack-load
 * entities should be coordinated. The class load comes first, so a missing mod throws before
 * either flag changes. Both flags default to true when unset and are reset to false by disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class OpenLoaderForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "openloader";

    private final ForgeConfig config;
    private boolean loaded = false;
    private boolean coordinatePackLoadEntities = false;

    public OpenLoaderForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "openloader";
    }

    @Override
    public void tryEnable() throws Throwable {
        // When this is null, each setting is read from the root config under
        // integrations.openloader. followed by the same key name.
        ForgeConfig section = integrationConfig();
        Class.forName("net.darkhax.openloader.OpenLoader");
        this.loaded = section != null
                ? section.getBoolean("enabled", true)
                : config.getBoolean("integrations.openloader.enabled", true);
        this.coordinatePackLoadEntities = section != null
                ? section.getBoolean("coordinate_pack_load_entities", true)
                : config.getBoolean("integrations.openloader.coordinate_pack_load_entities", true);

    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
        this.coordinatePackLoadEntities = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean coordinatePackLoadEntities() {
        return coordinatePackLoadEntities;
    }

}
