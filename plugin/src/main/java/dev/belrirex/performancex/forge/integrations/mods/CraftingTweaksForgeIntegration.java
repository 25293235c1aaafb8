package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Интеграция с модом Crafting Tweaks.
 */
public final class CraftingTweaksForgeIntegration extends AbstractForgeIntegration {

    /** Уникальный ID интеграции. */
    public static final String ID = "craftingtweaks";

    private final ForgeConfig config;
    private boolean loaded = false;

    public CraftingTweaksForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "craftingtweaks";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Проверяем наличие главного класса
        Class.forName("net.blay09.mods.craftingtweaks.CraftingTweaks");
        // A non-null section is read with the relative key. Otherwise the global
        // "integrations.craftingtweaks.enabled" key is read. An absent key counts as true. The
        // class check above throws if the mod is missing.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.craftingtweaks.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // isLoaded reports false from here until tryEnable runs again.
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
