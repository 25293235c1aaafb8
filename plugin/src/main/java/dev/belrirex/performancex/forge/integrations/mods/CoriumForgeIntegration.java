package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Интеграция с модом Corium.
 */
public final class CoriumForgeIntegration extends AbstractForgeIntegration {

    /** Уникальный ID интеграции. */
    public static final String ID = "corium";

    /**
     * Used only when integrationConfig() returns null; keys are then read under the global
     * "integrations.corium." path.
     */
    private final ForgeConfig config;
    private boolean loaded = false;

    public CoriumForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    /** {@inheritDoc} */
    @Override
    public String id() {
        return ID;
    }

    /** {@inheritDoc} */
    @Override
    public String modId() {
        return "corium";
    }

    /** {@inheritDoc} */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Проверяем наличие главного класса
        Class.forName("com.hexagram2021.corium.Corium");
        // A non-null integrationConfig() section wins and is read with the relative key. A missing
        // key counts as true in either source. The class check above throws when Corium is absent,
        // which fails the enable.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.corium.enabled", true);
    }

    /** {@inheritDoc} */
    @Override
    public void disable() {
        super.disable();
        // isLoaded reports false from here until tryEnable runs again.
        loaded = false;
    }

    /** @return true если Corium загружен и активен */
    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
