/*
 * Presence check for Crops and Bushes: tryEnable only looks up the mod's main class, and it keeps
 * no state and reads no configuration.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Интеграция Crops and Bushes.
 *
 * <p>Проверяет только наличие главного класса мода.</p>
 */
public final class CropsAndBushesForgeIntegration extends AbstractForgeIntegration {

    /** Уникальный ID интеграции. */
    public static final String ID = "cropsandbushes";

    public CropsAndBushesForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "cropsandbushes";
    }

    @Override
    public void tryEnable() throws Throwable {
        // This throws ClassNotFoundException when the class is not on the classpath, and the
        // exception propagates out of tryEnable.
        Class.forName("com.umpaz.cropsandbushes.CropsAndBushes");
    }
}
