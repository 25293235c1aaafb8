/*
 * Integration for the Endergenic mod. tryEnable probes the mod's main class and then records the
 * configured enabled flag, which isLoaded returns and disable clears after the base class's
 * disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class EndergenicForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "endergenic";

    private final ForgeConfig config;
    private boolean loaded = false;

    public EndergenicForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    /**
     * Reads config after probing. The class probe signals an absent mod by throwing
     * ClassNotFoundException.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        Class.forName("com.minecraftabnormals.endergenic.core.Endergenic");
        // With a per-integration section present its enabled key is used; otherwise the global
        // integrations.endergenic.enabled key, either defaulting to true.
        loaded = modConfig != null ? modConfig.getBoolean("enabled", true) : config.getBoolean("integrations.endergenic.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Reset after super.disable so isLoaded reports false until tryEnable runs again.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
