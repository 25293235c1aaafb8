/*
 * Detects the torch optimizer mod by loading its main class, then reads two switches. It reads
 * them from the integration's own config section, or else from dotted keys under
 * integrations.torchoptimizer in the shared config. The flags only reflect configuration after
 * tryEnable completes, and disable returns both to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TorchOptimizerForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "torchoptimizer";

    private final ForgeConfig config;
    private boolean loaded = false;
    private boolean coordinateLightTileExclusions = false;

    public TorchOptimizerForgeIntegration(final ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "torchoptimizer"; }

    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // Runs before the reads, so the flags are not set when this throws ClassNotFoundException.
        Class.forName("net.torchoptimizer.TorchOptimizer");
        // A non-null section from integrationConfig() takes precedence over the full key path in
        // the shared config, and in both cases a missing key yields true.
        this.loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.torchoptimizer.enabled", true);
        this.coordinateLightTileExclusions = ic != null
                ? ic.getBoolean("coordinate_light_tile_exclusions", true)
                : config.getBoolean("integrations.torchoptimizer.coordinate_light_tile_exclusions", true);
    }

    /**
     * Calls super.disable() first, then resets both flags to false, matching their state before
     * tryEnable.
     */
    @Override public void disable() { super.disable(); this.loaded = false; this.coordinateLightTileExclusions = false; }

    @Override public boolean isLoaded() { return this.loaded; }
    public boolean coordinateLightTileExclusions() { return this.coordinateLightTileExclusions; }
}
