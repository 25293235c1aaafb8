/*
 * Tracks whether the Gloaming integration is active: tryEnable checks for the mod's main class,
 * then stores the configured enabled flag, which isLoaded returns until disable resets it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class GloamingForgeIntegration extends AbstractForgeIntegration {

    /**
     * Consulted only when integrationConfig returns null, to read the
     * integrations.gloaming.enabled fallback.
     */
    private final ForgeConfig config;
    public static final String ID = "gloaming";

    private boolean loaded = false;

    public GloamingForgeIntegration(final ForgeConfig config) {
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
     * Reads enabled from the section when present, else from integrations.gloaming.enabled. It
     * defaults to true.
     */
    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // A missing class makes tryEnable throw ClassNotFoundException.
        Class.forName("mod.gloaming.Gloaming");
        this.loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.gloaming.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Without this reset isLoaded would still report true after the base disable, since it
        // reads only this field.
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

}
