/*
 * Integrates Yung's mineshafts under the id yungsmineshafts by checking that a mineshaft class
 * loads, then reading an enabled switch and a switch for protecting mineshaft entities. Both are
 * exposed through accessors, and disable clears both before the base cleanup runs.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Yung's Mineshafts Forge ModIntegration.
 */
public final class YungsMineshaftsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "yungsmineshafts";
    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Stays false until tryEnable succeeds and returns to false on disable.
     */
    private boolean protectMineshaftEntities = false;

    public YungsMineshaftsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "yungsmineshafts";
    }

    @Override
    public void tryEnable() throws Throwable {
    // Loads a class from the bettermineshafts package; the lookup comes first, so if it throws
    // neither flag is touched.
    Class.forName("com.yungnickyoung.minecraft.bettermineshafts.BetterMineshafts");
    ForgeConfig ic = integrationConfig();
    loaded = ic != null
        ? ic.getBoolean("enabled", true)
        : config.getBoolean("integrations.yungsmineshafts.enabled", true);
    // For example, with no section and integrations.yungsmineshafts.protect_mineshaft_entities set
    // to false this becomes false; an absent key gives true.
    protectMineshaftEntities = ic != null
        ? ic.getBoolean("protect_mineshaft_entities", true)
        : config.getBoolean("integrations.yungsmineshafts.protect_mineshaft_entities",
                true);
    }

    @Override
    public void disable() {
        // Cleared before super.disable(), so both accessors already return false during the base
        // cleanup.
        loaded = false;
        protectMineshaftEntities = false;
        super.disable();
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean protectMineshaftEntities() {
        return protectMineshaftEntities;
    }
}
