/*
 * Detects the mod by its main class and then reads whether the integration is on and whether
 * ritual entities are protected. `tryEnable` sets both flags together and `disable` clears both,
 * so the protection only reports true after a successful enable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ForbiddenArcanusForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "forbidden_arcanus";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * False before `tryEnable` and again after `disable`, even though the default read on enable
     * is true.
     */
    private boolean protectRitualEntities = false;

    public ForbiddenArcanusForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "forbidden_arcanus"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws when the mod is absent, before either flag is assigned, so both stay false.
        Class.forName("com.stal111.forbidden_arcanus.ForbiddenArcanus");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.forbidden_arcanus.enabled", true);
        // Uses the section key when a section exists, else the dotted global key. A missing key
        // yields true, so protection is on unless the config turns it off.
        protectRitualEntities = ic != null ? ic.getBoolean("protect_ritual_entities", true) : config.getBoolean("integrations.forbidden_arcanus.protect_ritual_entities", true);
    }

    @Override public void disable() { super.disable(); loaded = false; protectRitualEntities = false; }

    @Override public boolean isLoaded() { return loaded; }
    public boolean protectRitualEntities() { return protectRitualEntities; }
}
