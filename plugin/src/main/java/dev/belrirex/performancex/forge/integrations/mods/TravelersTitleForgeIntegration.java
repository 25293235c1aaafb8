/*
 * Detects the Traveler's Titles mod by loading its main class, then reads an enabled switch and a
 * skip-title-on-lag switch from the integration section or the shared config. Callers query
 * skipTitleDisplayOnLag after tryEnable, and disable turns both switches off.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TravelersTitleForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "travelerstitle";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Starts true, so the getter returns true before tryEnable, but disable sets it to false, not
     * back to true.
     */
    private boolean skipTitleDisplayOnLag = true;

    public TravelersTitleForgeIntegration(final ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "travelerstitle"; }

    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // Runs before the reads, so neither flag is assigned if this throws ClassNotFoundException.
        Class.forName("com.chaosthedude.travelerstitle.TravelersTitle");
        // Each switch uses the integration section when it is non-null, otherwise the
        // integrations.travelerstitle prefix, and defaults to true.
        this.loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.travelerstitle.enabled", true);
        this.skipTitleDisplayOnLag = ic != null
                ? ic.getBoolean("skip_title_display_on_lag", true)
                : config.getBoolean("integrations.travelerstitle.skip_title_display_on_lag", true);
    }

    /**
     * Base disable runs first, then both switches are forced to false.
     */
    @Override public void disable() { super.disable(); this.loaded = false; this.skipTitleDisplayOnLag = false; }

    @Override public boolean isLoaded() { return this.loaded; }
    public boolean skipTitleDisplayOnLag() { return this.skipTitleDisplayOnLag; }
}
