package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Forge integration with Natharia.
 *
 * <p>Enabled gate allows PerformanceX to skip if not installed.</p>
 */
public final class NathariaForgeIntegration extends AbstractForgeIntegration {

    public static final String ID     = "natharia";

    private final ForgeConfig config;

    private boolean loaded = false;
    private boolean protectNatharianCreatures = true;

    public NathariaForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();
        Class.forName("com.github.natharia.Natharia");
        // Assigned after the class lookup, so a failed lookup leaves loaded false. The configured
        // value defaults to true.
        this.loaded = cfg != null
                ? cfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.natharia.enabled", true);

        // Defaults to true, matching the field initializer.
        this.protectNatharianCreatures = cfg != null
                ? cfg.getBoolean("protect_natharian_creatures", true)
                : config.getBoolean("integrations.natharia.protect_natharian_creatures", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
        // Reset to false rather than to the initializer's true. After disable the accessor reports
        // false until the next tryEnable.
        this.protectNatharianCreatures = false;
    }

    /** Whether Natharia is loaded and enabled. */
    @Override
    public boolean isLoaded() { return loaded; }

    public boolean protectNatharianCreatures() { return protectNatharianCreatures; }
}
