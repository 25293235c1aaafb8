/*
 * Enables a Forge integration keyed by quark_oddities once its main class can be loaded, storing
 * the configured enabled flag in loaded for isLoaded to return. The flag starts false and becomes
 * true only through a successful tryEnable with enabled unset or true; disable resets it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class QuarkOdditiesForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "quark_oddities";

    private final ForgeConfig config;

    /**
     * Read by isLoaded; written only by tryEnable and disable.
     */
    private boolean loaded = false;

    public QuarkOdditiesForgeIntegration(ForgeConfig config) {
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

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();
        // A missing class throws here, before loaded is assigned, so the flag is left as it was.
        Class.forName("vazkii.oddities.QuarkOddities");
        // Reads "enabled" from the integration section, falling back to the full dotted key in the
        // root config; the default is true.
        loaded = cfg != null ? cfg.getBoolean("enabled", true) :
                 config.getBoolean("integrations.quark_oddities.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
