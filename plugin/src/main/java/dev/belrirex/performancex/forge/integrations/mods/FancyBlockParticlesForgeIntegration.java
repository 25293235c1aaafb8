/*
 * Marks the integration as active only when the mod's main class resolves and its enabled setting
 * allows it. `loaded` is set by `tryEnable` and cleared by `disable`.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class FancyBlockParticlesForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "fancyblockparticles";

    private final ForgeConfig config;
    private boolean loaded = false;

    public FancyBlockParticlesForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "fancyblockparticles"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A missing class throws here, before `loaded` is assigned, so a failed enable leaves the
        // flag false.
        Class.forName("de.canitzp.fancyblockparticles.FancyBlockParticles");
        // Prefers the integration's own section over the dotted global key. Either one defaults to
        // true when unset.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.fancyblockparticles.enabled", true);
    }

    @Override public void disable() { super.disable(); loaded = false; }

    @Override public boolean isLoaded() { return loaded; }
}
