/*
 * Detects the Industrial Foregoing extension integration by loading a main class in tryEnable.
 * This is the same class the industrialforegoing integration probes, so both detect the same
 * presence. A missing class throws ClassNotFoundException and enabling fails.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class IndustrialForegoingExtForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "industrialforegoing_ext";

    /**
     * The config parameter mirrors the shared constructor shape and is not stored.
     */
    @SuppressWarnings("unused")
    public IndustrialForegoingExtForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "industrialforegoing_ext";
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("com.buuz135.industrial.IndustrialForegoing");
    }
}
