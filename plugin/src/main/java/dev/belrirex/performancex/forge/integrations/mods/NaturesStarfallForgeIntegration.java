/*
 * Confirms a mod is present by loading its main class, then reads two settings: whether the
 * integration counts as loaded and whether projectile protection is on. The class check runs
 * before either flag is assigned, so a missing mod leaves both flags at their prior values.
 * isLoaded and protectStarfallProjectiles report the flags until disable resets them.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class NaturesStarfallForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "naturesstarfall";

    private final ForgeConfig config;
    private boolean loaded = false;
    private boolean protectStarfallProjectiles = false;

    public NaturesStarfallForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "naturesstarfall";
    }

    @Override
    public void tryEnable() throws Throwable {
        // Null means no dedicated section; each read below then uses the full dotted key in the
        // root config, with the same default of true.
        ForgeConfig section = integrationConfig();
        Class.forName("com.starfall.nature.NaturesStarfall");
        this.loaded = section != null
                ? section.getBoolean("enabled", true)
                : config.getBoolean("integrations.naturesstarfall.enabled", true);
        this.protectStarfallProjectiles = section != null
                ? section.getBoolean("protect_starfall_projectiles", true)
                : config.getBoolean("integrations.naturesstarfall.protect_starfall_projectiles", true);

    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
        this.protectStarfallProjectiles = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean protectStarfallProjectiles() {
        return protectStarfallProjectiles;
    }

}
