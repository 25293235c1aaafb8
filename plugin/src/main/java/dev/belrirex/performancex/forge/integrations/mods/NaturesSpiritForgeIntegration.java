package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Forge integration with Nature's Spirit.
 *
 * <p>Enabled gate allows PerformanceX to skip if not installed.</p>
 */
public final class NaturesSpiritForgeIntegration extends AbstractForgeIntegration {

    public static final String ID     = "naturesspirit";

    private final ForgeConfig config;

    private boolean loaded = false;

    public NaturesSpiritForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();
        // The class shares its base package with naturesspirit2 but has a different name, so
        // either mod can load without the other.
        Class.forName("com.naturescompanion.naturesspirit.NaturesSpirit");
        // Assigned after the class lookup, so a failed lookup leaves loaded false. The configured
        // value defaults to true.
        this.loaded = cfg != null
                ? cfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.naturesspirit.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared after the base disable, so isLoaded() returns false until tryEnable runs again.
        this.loaded = false;
    }

    /** Whether Nature's Spirit is loaded and enabled. */
    @Override
    public boolean isLoaded() { return loaded; }

}
