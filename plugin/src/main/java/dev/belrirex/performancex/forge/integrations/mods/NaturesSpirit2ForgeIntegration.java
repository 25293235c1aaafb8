package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Forge integration with Nature's Spirit II.
 *
 * <p>Enabled gate allows PerformanceX to skip if not installed.</p>
 */
public final class NaturesSpirit2ForgeIntegration extends AbstractForgeIntegration {

    public static final String ID     = "naturesspirit2";

    private final ForgeConfig config;

    private boolean loaded = false;

    public NaturesSpirit2ForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();
        // The class shares its base package with naturesspirit but has a different name, so either
        // mod can load without the other.
        Class.forName("com.naturescompanion.naturesspirit2.NaturesSpirit2");
        // Assigned after the class lookup, so a failed lookup leaves loaded false. The configured
        // value defaults to true.
        this.loaded = cfg != null
                ? cfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.naturesspirit2.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared after the base disable, so isLoaded() returns false until tryEnable runs again.
        this.loaded = false;
    }

    /** Whether Nature's Spirit II is loaded and enabled. */
    @Override
    public boolean isLoaded() { return loaded; }

}
