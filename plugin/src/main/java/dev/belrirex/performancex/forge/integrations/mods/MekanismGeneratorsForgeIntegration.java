/*
 * Detects Mekanism Generators through its main class, then records whether the integration is
 * enabled and whether generator tiles are excluded. Both flags come from the integration section
 * when one exists and from integrations.mekanismgenerators keys in the root config otherwise, and
 * both drop to false on disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MekanismGeneratorsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "mekanismgenerators";

    private final ForgeConfig config;
    private boolean loaded = false;
    private boolean excludeGeneratorTiles = false;

    public MekanismGeneratorsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }

    @Override
    public String modId() {
        return "mekanismgenerators";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();
        // Runs before any field is set, so a missing mod leaves both flags at their previous
        // values.
        Class.forName("mekanism.generators.common.MekanismGenerators");
        loaded = cfg != null
                ? cfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.mekanismgenerators.enabled", true);
        // The field starts false, but a missing key yields true. The getter is true after
        // tryEnable succeeds unless configured otherwise.
        excludeGeneratorTiles = cfg != null
                ? cfg.getBoolean("exclude_generator_tiles", true)
                : config.getBoolean("integrations.mekanismgenerators.exclude_generator_tiles", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        excludeGeneratorTiles = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Independent of isLoaded: with enabled set to false and no exclusion key, this returns true
     * while isLoaded returns false.
     */
    public boolean excludeGeneratorTiles() {
        return excludeGeneratorTiles;
    }
}
