/*
 * Gates the ChaosAwakens integration on two things: whether the mod's main class can be loaded,
 * and an enabled setting. tryEnable must run before isLoaded can return true. disable runs the
 * base cleanup first and then clears the flag.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ChaosAwakensForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "chaosawakens";
    /**
     * Fallback source, read with full dotted keys only when integrationConfig returns null.
     */
    private final ForgeConfig config;
    private boolean loaded = false;

    public ChaosAwakensForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "chaosawakens"; }

    /**
     * isLoaded reflects the enabled setting once the class was found. loaded is assigned after
     * Class.forName, which throws when the mod is missing.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("io.github.ydg.chaosawakens.ChaosAwakens");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.chaosawakens.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    /**
     * Reads false before a successful tryEnable and after disable.
     */
    @Override public boolean isLoaded() { return loaded; }
}
