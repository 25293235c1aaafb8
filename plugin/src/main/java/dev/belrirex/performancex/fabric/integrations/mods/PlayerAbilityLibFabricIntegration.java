/*
 * Reads one boolean from the integration's own config section and then probes for the target mod's
 * class; other code reads the flag through coordinateAbilityChecks().
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class PlayerAbilityLibFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "playerabilitylib";

    /**
     * volatile, so readers on other threads see the value tryEnable writes.
     */
    private volatile boolean coordinateAbilityChecks = true;

    public PlayerAbilityLibFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        final FabricConfig ic = integrationConfig();
        // Without an integration section the value is simply true, with no shared-config key
        // consulted; it is written before the class probe, so it is set even if the probe throws.
        this.coordinateAbilityChecks = ic != null
                ? ic.getBoolean("coordinate_ability_checks", true)
                : true;
        Class.forName("com.github.rvbiljouw.playerabilitylib.PlayerAbilityLib");
    }

    public boolean coordinateAbilityChecks() { return coordinateAbilityChecks; }
}
