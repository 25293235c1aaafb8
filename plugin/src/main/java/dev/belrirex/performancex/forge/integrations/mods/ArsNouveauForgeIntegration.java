/*
 * Sets loaded once the mod's main class has been found, using the enabled flag from the
 * per-integration config or the global key, with true as the default. disable clears loaded again.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ArsNouveauForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "ars_nouveau";

    private final ForgeConfig config;
    private boolean loaded = false;

    public ArsNouveauForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id()    { return ID; }
    @Override public String modId() { return "ars_nouveau"; }

    /**
     * Reads "enabled" from per-integration config, else from the global key, defaulting to true.
     * The probe runs first and throws if absent.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig icfg = integrationConfig();
        // Throwing here skips the read below, so loaded cannot become true without the class.
        Class.forName("com.hollingsworth.ars_nouveau.ArsNouveauMod");
        loaded = icfg != null ? icfg.getBoolean("enabled", true) : config.getBoolean("integrations.ars_nouveau.enabled", true);
    }

    @Override
    public void disable() {
        // loaded is reset after the base disable completes.
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
