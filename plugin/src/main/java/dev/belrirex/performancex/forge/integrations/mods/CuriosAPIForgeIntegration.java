package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Интеграция с модом Curios API.
 */
public final class CuriosAPIForgeIntegration extends AbstractForgeIntegration {

    /** Уникальный ID интеграции. */
    public static final String ID = "curios";

    private final ForgeConfig config;
    private boolean loaded = false;

    public CuriosAPIForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "curios";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Проверяем наличие главного класса
        Class.forName("top.theillusivec4.curios.Curios");
        // A section from integrationConfig() takes precedence over the global
        // "integrations.curios.enabled" key, and a missing key means true. The preceding class
        // lookup throws when Curios is absent.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.curios.enabled", true);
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
