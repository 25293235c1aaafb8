/*
 * Integration for Epic Knights 2. tryEnable requires the mod's main class and then stores the
 * configured enabled flag, which isLoaded exposes and disable resets after the base class's
 * disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class EpicKnights2ForgeIntegration extends AbstractForgeIntegration {
    /**
     * Spelled epicknight2, matching the config key integrations.epicknight2 used in tryEnable.
     */
    public static final String ID = "epicknight2";

    private final ForgeConfig config;
    private boolean loaded = false;

    public EpicKnights2ForgeIntegration(ForgeConfig config) {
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
     * Requires the mod's main class, then reads the enabled flag. A missing class throws
     * ClassNotFoundException.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        Class.forName("com.epicknight.EpicKnight2");
        // A per-integration section wins over that global key; both reads default to true.
        loaded = modConfig != null ? modConfig.getBoolean("enabled", true) : config.getBoolean("integrations.epicknight2.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
