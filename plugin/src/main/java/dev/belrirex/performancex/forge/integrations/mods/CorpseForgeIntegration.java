/*
 * Corpse support that checks for the mod's main class and then records an enable flag from
 * configuration, which isLoaded reports until disable clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Интеграция с модом Corpse.
 */
public final class CorpseForgeIntegration extends AbstractForgeIntegration {

    /** Уникальный ID интеграции. */
    public static final String ID = "corpse";

    private final ForgeConfig config;
    private boolean loaded = false;

    public CorpseForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "corpse";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Проверяем наличие главного класса
        Class.forName("de.maxhenkel.corpse.Corpse");
        // This runs only after the class lookup succeeds, so it is skipped when Corpse is absent.
        // A non-null section overrides the global key, and a missing key reads as true.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.corpse.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
