/*
 * Tracks whether the charm integration is active. tryEnable first confirms that the mod's class is
 * on the classpath and then reads the enabled switch. disable clears that switch, and isLoaded
 * reports it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CharmForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "charm";
    private final ForgeConfig config;
    /**
     * Stays false until tryEnable completes. If no config entry exists at all, it becomes true
     * once the class is found.
     */
    private boolean loaded = false;

    public CharmForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "charm"; }

    /**
     * Reads "enabled" from the integration section when present, else
     * "integrations.charm.enabled", defaulting to true. This happens after the class is confirmed
     * to exist.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("svenhjol.charm.Charm");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.charm.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Clearing the flag here makes isLoaded report false until tryEnable runs again and
        // succeeds.
        loaded = false;
    }

    @Override public boolean isLoaded() { return loaded; }
}
