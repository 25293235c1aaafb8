package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Forge integration with Naturalist.
 */
public final class NaturalistForgeIntegration extends AbstractForgeIntegration {

    public static final String ID     = "naturalist";

    private final ForgeConfig config;

    private boolean loaded = false;

    public NaturalistForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();

        // Verify Naturalist main class exists
        Class.forName("com.starfish_studios.naturalist.Naturalist");
        // Assigned after the class lookup, so a failed lookup leaves loaded false. The configured
        // value defaults to true.
        this.loaded = cfg != null
                ? cfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.naturalist.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared after the base disable, so isLoaded() returns false until tryEnable runs again.
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
