/*
 * Requires top.theillusivec4.caelus.CaelusMod to load, then reads an enabled flag and an
 * elytra-protection flag from configuration. Disable clears both.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CaelusForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "caelus";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Starts false and returns to false on disable, although a missing config key sets it to true.
     */
    private boolean protectElytraEntities = false;

    public CaelusForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "caelus"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // The flags are read only after this succeeds, so on failure both keep their prior values.
        Class.forName("top.theillusivec4.caelus.CaelusMod");
        this.loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.caelus.enabled", true);
        // The section key is used when integrationConfig() is non-null, else the dotted
        // integrations.caelus key.
        this.protectElytraEntities = ic != null ? ic.getBoolean("protect_elytra_entities", true) : config.getBoolean("integrations.caelus.protect_elytra_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        // super.disable() runs before the fields are cleared.
        loaded = false;
        protectElytraEntities = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }

    public boolean protectElytraEntities() { return protectElytraEntities; }
}
