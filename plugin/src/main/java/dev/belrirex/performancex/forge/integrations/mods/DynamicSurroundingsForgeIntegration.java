package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Dynamic Surroundings integration.
 */
public final class DynamicSurroundingsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "dynamicsurroundings";

    private final ForgeConfig config;
    /** Wired from config. */
    private boolean loaded = false;

    public DynamicSurroundingsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "dynamicsurroundings";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // The flag is assigned after this lookup, so if the class is missing and this throws,
        // loaded stays false.
        Class.forName("org.blockartistry.DynSurround.DynamicSurroundings");
        // Reads the per-integration enabled key first, then the flat
        // integrations.dynamicsurroundings.enabled key. Both default to true.
        loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.dynamicsurroundings.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    /** Reflects the configured enabled flag; false after disable. */
    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
