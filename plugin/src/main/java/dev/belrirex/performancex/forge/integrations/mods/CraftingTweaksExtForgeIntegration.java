/*
 * Presence check that looks up the CraftingTweaks main class and does nothing else; it reads no
 * configuration and keeps no state.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Интеграция Craft Tweaks Extended — расширения CraftingTweaks.
 *
 * <p>Проверяет только наличие главного класса CraftingTweaks.</p>
 */
public final class CraftingTweaksExtForgeIntegration extends AbstractForgeIntegration {

    /** Уникальный ID интеграции. */
    public static final String ID = "craftingtweaks_ext";

    public CraftingTweaksExtForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "craftingtweaks_ext";
    }

    @Override
    public void tryEnable() throws Throwable {
        // The lookup targets the base CraftingTweaks class, not a class of the extension, so it
        // succeeds whenever CraftingTweaks is present and otherwise throws ClassNotFoundException.
        Class.forName("net.blay09.mods.craftingtweaks.CraftingTweaks");
    }
}
