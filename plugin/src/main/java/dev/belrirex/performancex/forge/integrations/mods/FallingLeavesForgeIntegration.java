/*
 * Detects the mod by its main class and then reads two switches, whether the integration is on and
 * whether leaf particles are excluded. Both flags are set together by `tryEnable` and cleared
 * together by `disable`, so callers read them only after a successful enable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class FallingLeavesForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "fallingleaves";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * False before `tryEnable` and again after `disable`, even though the default read on enable
     * is true.
     */
    private boolean excludeLeafParticles = false;

    public FallingLeavesForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "fallingleaves"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws when the mod is absent, before either flag is assigned, so both stay false.
        Class.forName("randommcsomething.fallingleaves.FallingLeaves");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.fallingleaves.enabled", true);
        // Uses the section key when a section exists, else the dotted global key. A missing key
        // yields true.
        excludeLeafParticles = ic != null ? ic.getBoolean("exclude_leaf_particles", true) : config.getBoolean("integrations.fallingleaves.exclude_leaf_particles", true);
    }

    @Override public void disable() { super.disable(); loaded = false; excludeLeafParticles = false; }

    @Override public boolean isLoaded() { return loaded; }
    public boolean excludeLeafParticles() { return excludeLeafParticles; }
}
