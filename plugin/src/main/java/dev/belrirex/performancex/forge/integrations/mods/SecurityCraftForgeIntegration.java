/*
 * Probes for one mod's main class and then reads two settings: an enabled flag and a switch that
 * asks for that mod's security entities to be protected. Both are assigned only after the probe
 * succeeds. Both return to false on disable, and both are exposed through accessors.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Integration for SecurityCraft.
 */
public final class SecurityCraftForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "securitycraft";
    /**
     * Root config. Both settings are read from it through dotted paths when no integration section
     * exists.
     */
    private final ForgeConfig config;

    private boolean loaded = false;
    /**
     * False until tryEnable completes, so no protection is reported before the mod is confirmed.
     */
    private boolean protectSecurityEntities = false;

    public SecurityCraftForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() {
        return "securitycraft";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws if the class is absent, so neither setting below is assigned.
        Class.forName("net.geforcemods.securitycraft.SecurityCraft");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.securitycraft.enabled", true);
        // Reads "protect_security_entities" from the integration section, or
        // "integrations.securitycraft.protect_security_entities" from the root. A missing key
        // means protect.
        protectSecurityEntities = ic != null
                ? ic.getBoolean("protect_security_entities", true)
                : config.getBoolean("integrations.securitycraft.protect_security_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        // Reset alongside loaded, so a disabled integration asks for no protection.
        protectSecurityEntities = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }

    public boolean protectSecurityEntities() { return protectSecurityEntities; }
}
