/*
 * Detects Dungeon Tactics by loading its main class and records the configured enabled flag, which
 * isLoaded reports until disable clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Dungeon Tactics integration.
 */
public final class DungeonTacticsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "dungeontactics";

    private final ForgeConfig config;
    /** Wired from config. */
    private boolean loaded = false;

    public DungeonTacticsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "dungeontactics";
    }

    @Override
    public void tryEnable() throws Throwable {
        // When this is null, the flat integrations.dungeontactics.enabled key is read instead.
        ForgeConfig ic = integrationConfig();
        // Runs before loaded is assigned, so a missing class throws here and the flag keeps its
        // previous value.
        Class.forName("net.pitan76.dungeontactics.DungeonTactics");
        loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.dungeontactics.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared after super.disable so that isLoaded reports false.
        loaded = false;
    }

    /**
     * Reports the configured flag once the class was found, and false after disable.
     */
    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
