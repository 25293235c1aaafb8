/*
 * Detects the Twigged mod by loading its main class, then reads an enabled switch and an entity
 * protection switch from the integration section or the shared config. Both values become
 * meaningful only after tryEnable, and disable sets both to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TwiggedForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "twigged";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Starts false, yet the config read below defaults to true, so a successful tryEnable with no
     * key set turns it on.
     */
    private boolean protectTwiggedEntities = false;

    public TwiggedForgeIntegration(final ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "twigged"; }

    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // Runs before the reads, so neither flag is assigned if this throws ClassNotFoundException.
        Class.forName("com.ninni.twigged.Twigged");
        // The integration section wins when non-null, otherwise the integrations.twigged prefix is
        // read, and true is the default for both keys.
        this.loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.twigged.enabled", true);
        this.protectTwiggedEntities = ic != null
                ? ic.getBoolean("protect_twigged_entities", true)
                : config.getBoolean("integrations.twigged.protect_twigged_entities", true);
    }

    /**
     * Base disable first, then both switches are reset to false.
     */
    @Override public void disable() { super.disable(); this.loaded = false; this.protectTwiggedEntities = false; }

    @Override public boolean isLoaded() { return this.loaded; }
    public boolean protectTwiggedEntities() { return this.protectTwiggedEntities; }
}
