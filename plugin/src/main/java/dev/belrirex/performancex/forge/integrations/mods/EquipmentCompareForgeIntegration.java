/*
 * Integration for Equipment Compare. tryEnable checks that the mod's main class loads and then
 * records the configured enabled flag, which isLoaded returns and disable clears after the base
 * class's disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class EquipmentCompareForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "equipmentcompare";

    private final ForgeConfig config;
    private boolean loaded = false;

    public EquipmentCompareForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    /**
     * Probes the mod's main class first, then reads config. Absence propagates as
     * ClassNotFoundException.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        Class.forName("gripe.equipmentcompare.EquipmentCompare");
        // Prefers the per-integration section over the global
        // integrations.equipmentcompare.enabled key; both pass true as default.
        loaded = modConfig != null ? modConfig.getBoolean("enabled", true) : config.getBoolean("integrations.equipmentcompare.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared so isLoaded reports false until the next successful tryEnable.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
