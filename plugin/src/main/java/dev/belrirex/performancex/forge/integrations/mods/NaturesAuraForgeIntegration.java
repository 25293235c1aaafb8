package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Forge integration with Nature's Aura.
 */
public final class NaturesAuraForgeIntegration extends AbstractForgeIntegration {

    public static final String ID     = "naturesaura";

    private final ForgeConfig config;

    private boolean loaded = false;

    public NaturesAuraForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();

        // Verify Nature's Aura main class exists
        Class.forName("de.ellpeck.naturesaura.NaturesAura");
        // Assigned after the class lookup, so a failed lookup leaves loaded false. The class looked
        // up above is shared with naturesaura2.
        this.loaded = cfg != null
                ? cfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.naturesaura.enabled", true);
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
