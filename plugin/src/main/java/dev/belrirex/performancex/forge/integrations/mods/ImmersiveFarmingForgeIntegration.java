/*
 * Detects the Immersive Farming mod by loading its main class in tryEnable. If the class cannot be
 * found, ClassNotFoundException propagates and enabling fails. No configuration is read.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ImmersiveFarmingForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "immersivefarming";

    /**
     * The config parameter keeps the constructor in line with the other integrations but is
     * discarded.
     */
    @SuppressWarnings("unused")
    public ImmersiveFarmingForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "immersivefarming";
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("com.immersivenature.immersivefarming.ImmersiveFarming");
    }
}
