package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Интеграция с модом Create Chunkloading.
 */
public final class CreateChunkloadingForgeIntegration extends AbstractForgeIntegration {

    /** Уникальный ID интеграции. */
    public static final String ID = "create_chunkloading";

    private final ForgeConfig config;
    private boolean loaded = false;

    public CreateChunkloadingForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "create_chunkloading";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Проверяем наличие главного класса
        Class.forName("com.mrh0.createchunkloading.CreateChunkloading");
        // A non-null section takes precedence over the global
        // "integrations.create_chunkloading.enabled" key, and a missing key counts as true. The
        // preceding class lookup throws when the mod is absent, failing the enable.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.create_chunkloading.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // isLoaded reports false from here until the next tryEnable.
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
