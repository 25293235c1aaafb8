package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Интеграция Curio Compat.
 *
 * <p>Проверяет только наличие главного класса мода;
 * Curios API обслуживается CuriosAPIForgeIntegration.</p>
 */
public final class CuriosCompatForgeIntegration extends AbstractForgeIntegration {

    /** Уникальный ID интеграции. */
    public static final String ID = "curiocompat";

    public CuriosCompatForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "curiocompat";
    }

    @Override
    public void tryEnable() throws Throwable {
        // Checks only this mod's own class, independent of the Curios API integration. A missing
        // class throws and fails the enable, and loading runs its static initializers.
        Class.forName("dev.upcraft.curiocompat.CuriosCompat");
    }
}
