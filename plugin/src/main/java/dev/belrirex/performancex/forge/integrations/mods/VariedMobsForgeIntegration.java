/*
 * Combines a class probe with a config switch. isLoaded is true only after tryEnable both finds
 * the class and reads enabled as true, and it turns false again on disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class VariedMobsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "variedmobs";

    private final ForgeConfig config;
    private boolean loaded = false;

    public VariedMobsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "variedmobs";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // This runs before loaded is set and throws ClassNotFoundException when the mod is absent.
        Class.forName("tallestegg.variedmobs.VariedMobs");
        // The section value wins whenever integrationConfig() is non-null. The root key
        // integrations.variedmobs.enabled is consulted only when it is null, and both default to
        // true.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.variedmobs.enabled", true);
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
