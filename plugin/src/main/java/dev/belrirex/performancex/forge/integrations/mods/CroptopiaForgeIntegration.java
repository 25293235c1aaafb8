/*
 * Presence check for Croptopia that only looks up the mod's main class; it reads no configuration
 * and keeps no state.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Интеграция Croptopia.
 *
 * <p>Проверяет только наличие главного класса мода.</p>
 */
public final class CroptopiaForgeIntegration extends AbstractForgeIntegration {

    /** Уникальный ID интеграции. */
    public static final String ID = "croptopia_forge";

    public CroptopiaForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "croptopia_forge";
    }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class throws ClassNotFoundException straight out of tryEnable, because no
        // fallback class name is tried.
        Class.forName("com.ephemeraldreams.croptopia.Croptopia");
    }
}
