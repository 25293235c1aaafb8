/*
 * Detects Mekanism Tools by loading its main class and keeps two flags, the enabled setting and
 * the protect_mekasuit_entities setting. Each is read from the per-integration section when
 * integrationConfig returns one, or from the matching integrations.mekanismtools key otherwise.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MekanismToolsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "mekanismtools";

    private final ForgeConfig config;
    private boolean loaded = false;
    private boolean protectMekasuitEntities = false;

    public MekanismToolsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }

    @Override
    public String modId() {
        return "mekanismtools";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();
        // A ClassNotFoundException here skips both config reads.
        Class.forName("mekanism.tools.common.MekanismTools");
        loaded = cfg != null
                ? cfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.mekanismtools.enabled", true);
        // The field starts false, but a missing key yields true. Protection is on after tryEnable
        // succeeds unless disabled in config.
        protectMekasuitEntities = cfg != null
                ? cfg.getBoolean("protect_mekasuit_entities", true)
                : config.getBoolean("integrations.mekanismtools.protect_mekasuit_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        // Both flags return to their constructor defaults, so the getters report false until the
        // next successful tryEnable.
        protectMekasuitEntities = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean protectMekasuitEntities() {
        return protectMekasuitEntities;
    }
}
