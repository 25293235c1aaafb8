package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Интеграция с модом Creeper Overhaul.
 *
 * <p>Мод добавляет биомные вариации крипперов; их защита настраивается
 * через {@code protect_biome_creepers}.</p>
 */
public final class CreeperOverhaulForgeIntegration extends AbstractForgeIntegration {

    /** Уникальный ID интеграции. */
    public static final String ID = "creeperoverhaul";

    private final ForgeConfig config;
    private boolean loaded = false;

    /** Protect biome variant creepers. */
    private boolean protectBiomeCreepers = false;

    public CreeperOverhaulForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "creeperoverhaul";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Проверяем наличие главного класса
        Class.forName("tech.teamcoltra.creeperoverhaul.CreeperOverhaul");
        // Section keys win over the global "integrations.creeperoverhaul." path, and an absent
        // "enabled" key yields true.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.creeperoverhaul.enabled", true);
        // The field starts false, but a missing key here yields true. After tryEnable succeeds,
        // protection is therefore on unless it is configured off.
        protectBiomeCreepers = ic != null ? ic.getBoolean("protect_biome_creepers", true)
                : config.getBoolean("integrations.creeperoverhaul.protect_biome_creepers", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        // Reset together with loaded, so both getters report false after disable.
        protectBiomeCreepers = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
    public boolean protectBiomeCreepers() { return protectBiomeCreepers; }
}
