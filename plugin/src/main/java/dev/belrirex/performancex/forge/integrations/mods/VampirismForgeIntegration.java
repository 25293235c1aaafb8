/*
 * Enables on a successful class probe and then reports, through isLoaded, the enabled flag. The
 * flag comes from the integration's section or, when that section is null, from the root key
 * integrations.vampirism.enabled, both defaulting to true. disable resets the flag.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class VampirismForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "vampirism";

    private final ForgeConfig config;
    private boolean loaded = false;

    public VampirismForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "vampirism";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // loaded is not yet assigned when this probe throws.
        Class.forName("de.teamlapen.vampirism.VampirismMod");
        // So isLoaded can be false even after a successful probe, when the config sets enabled to
        // false.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.vampirism.enabled", true);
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
