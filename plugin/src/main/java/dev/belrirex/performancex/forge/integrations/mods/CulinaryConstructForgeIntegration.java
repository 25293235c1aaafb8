/*
 * Presence check for Culinary Construct: tryEnable looks up the mod's main class and nothing else,
 * with no configuration read and no state kept.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Интеграция Culinary Construct.
 *
 * <p>Проверяет только наличие главного класса мода.</p>
 */
public final class CulinaryConstructForgeIntegration extends AbstractForgeIntegration {

    /** Уникальный ID интеграции. */
    public static final String ID = "culinaryconstruct";

    public CulinaryConstructForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "culinaryconstruct";
    }

    @Override
    public void tryEnable() throws Throwable {
        // This throws ClassNotFoundException out of tryEnable if the class cannot be loaded, and
        // no alternative class name is tried.
        Class.forName("slimeknights.culinaryconstruct.CulinaryConstruct");
    }
}
