/*
 * Tracks whether Better Mineshafts is active and whether its mineshaft entities should be
 * protected: tryEnable probes the mod's class and then reads both flags, and disable clears both.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/** Better Mineshafts. */
public final class BetterMineshaftsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "bettermineshafts";

    private final ForgeConfig config;
    private boolean loaded = false;
    private boolean protectMineshaftEntities = false;

    public BetterMineshaftsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "bettermineshafts"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws when the mod is missing, leaving both flags at their prior values.
        Class.forName("com.yungnickyoung.minecraft.bettermineshafts.BetterMineshafts");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.bettermineshafts.enabled", true);
        // Defaults to true, so with no section and no shared key, protection is on once the class
        // is found.
        protectMineshaftEntities = ic != null ? ic.getBoolean("protect_mineshaft_entities", true) : config.getBoolean("integrations.bettermineshafts.protect_mineshaft_entities", true);
    }

    @Override public void disable() {
        super.disable();
        loaded = false;
        // Cleared alongside loaded so protectMineshaftEntities() reports false after disable.
        protectMineshaftEntities = false;
    }

    @Override public boolean isLoaded() { return loaded; }
    public boolean protectMineshaftEntities() { return protectMineshaftEntities; }
}
