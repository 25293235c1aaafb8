/*
 * Probes for the Curious Shulker Boxes entry class and then records the configured enabled flag,
 * which isLoaded exposes until disable clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CuriousShulkerBoxesForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "curiousshulker";
    private final ForgeConfig config;
    private boolean loaded = false;

    public CuriousShulkerBoxesForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "curiousshulker"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig sectionConfig = integrationConfig();
        // A missing class throws before loaded is assigned, so isLoaded never reports true for an
        // absent mod.
        Class.forName("top.theillusivec4.curiousshulker.CuriousShulkerBoxes");
        loaded = sectionConfig != null
            ? sectionConfig.getBoolean("enabled", true)
            : config.getBoolean("integrations.curiousshulker.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // This reset runs after the base disable, so isLoaded reads false from here on.
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
