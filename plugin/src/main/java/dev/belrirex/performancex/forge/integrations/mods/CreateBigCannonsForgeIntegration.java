package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Интеграция с модом Create Big Cannons.
 */
public final class CreateBigCannonsForgeIntegration extends AbstractForgeIntegration {

    /** Уникальный ID интеграции. */
    public static final String ID = "createbigcannons";

    private final ForgeConfig config;
    private boolean loaded = false;

    public CreateBigCannonsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "createbigcannons";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Проверяем наличие главного класса
        Class.forName("rbasamoyai.createbigcannons.CreateBigCannons");
        // The section's relative key is used when integrationConfig() is non-null. Otherwise the
        // global "integrations.createbigcannons.enabled" key applies, and an absent key yields
        // true. The class check above throws if the mod is missing.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.createbigcannons.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Keeps isLoaded false until tryEnable runs again.
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
