package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Интеграция с Create: Addition — дополнением к моду Create.
 */
public final class CreateAdditionForgeIntegration extends AbstractForgeIntegration {

    /** Уникальный ID интеграции. */
    public static final String ID = "createaddition";

    private final ForgeConfig config;
    private boolean loaded = false;

    public CreateAdditionForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "createaddition";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Проверяем наличие главного класса
        Class.forName("com.mrh0.createaddition.CreateAddition");
        // A section from integrationConfig() overrides the global
        // "integrations.createaddition.enabled" key, and a missing key means true. The class
        // lookup before this throws when Create: Addition is absent.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.createaddition.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // After disable, isLoaded reports false until the next tryEnable.
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
