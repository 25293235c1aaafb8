/*
 * Detects the Upgrade Aquatic mod by loading its main class and stores one enabled switch.
 * isLoaded reports that switch until disable clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class UpgradeAquaticForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "upgrade_aquatic";

    private final ForgeConfig config;
    private boolean loaded = false;

    public UpgradeAquaticForgeIntegration(final ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "upgrade_aquatic"; }

    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // Runs before the read and throws ClassNotFoundException when the mod class is absent.
        Class.forName("com.teamabnormals.upgrade_aquatic.core.UpgradeAquatic");
        // The integration section is read when non-null, otherwise
        // integrations.upgrade_aquatic.enabled, and a missing key gives true.
        this.loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.upgrade_aquatic.enabled", true);
    }

    /**
     * Calls the base disable before setting loaded to false.
     */
    @Override public void disable() { super.disable(); this.loaded = false; }

    @Override public boolean isLoaded() { return this.loaded; }
}
