/*
 * Detects the Torchmaster mod by loading its main class, then reads an enabled switch and a
 * mega-torch protection switch from the integration section or the shared config. tryEnable sets
 * both fields and disable clears them.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TorchmasterForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "torchmaster";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Starts true, so the getter reports true before tryEnable runs, while disable sets it to
     * false rather than back to this initial value.
     */
    private boolean protectMegaTorchTiles = true;

    public TorchmasterForgeIntegration(final ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "torchmaster"; }

    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // Loaded before the config reads, so a missing class throws ClassNotFoundException and
        // leaves both fields at their initial values.
        Class.forName("de.melanx.torchmaster.TorchMaster");
        // The integration section is used when non-null, otherwise the integrations.torchmaster
        // prefix, and each switch defaults to true.
        this.loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.torchmaster.enabled", true);
        this.protectMegaTorchTiles = ic != null
                ? ic.getBoolean("protect_mega_torch_tiles", true)
                : config.getBoolean("integrations.torchmaster.protect_mega_torch_tiles", true);
    }

    @Override public void disable() { super.disable(); this.loaded = false; this.protectMegaTorchTiles = false; }

    @Override public boolean isLoaded() { return this.loaded; }
    public boolean protectMegaTorchTiles() { return this.protectMegaTorchTiles; }
}
