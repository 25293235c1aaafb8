package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Интеграция с модом CosmeticArmorReworked.
 */
public final class CosmeticArmorForgeIntegration extends AbstractForgeIntegration {

    /** Уникальный ID интеграции. */
    public static final String ID = "cosmeticarmorreworked";

    private final ForgeConfig config;
    private boolean loaded = false;

    public CosmeticArmorForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "cosmeticarmorreworked";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Проверяем наличие главного класса
        Class.forName("lain.cosmeticarmorreworked.CosmeticArmorReworked");
        // A section from integrationConfig() takes precedence over the global
        // "integrations.cosmeticarmorreworked.enabled" key, and a missing key yields true. The
        // preceding class lookup throws if the mod is absent.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.cosmeticarmorreworked.enabled", true);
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
