/*
 * Registers Yung's API Extensions under the id yungsapi_ext, and enabling only checks that the
 * mod's main class can be loaded.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Yung's API Extensions Forge ModIntegration.
 */
public final class YungsApiExtForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "yungsapi_ext";

    /**
     * The config argument is accepted but not stored.
     */
    public YungsApiExtForgeIntegration(ForgeConfig config) {}

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "yungsapi_ext";
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName throws ClassNotFoundException when the class is absent, and that exception
        // leaves tryEnable.
        Class.forName("com.yungnickyoung.minecraft.yungsapi.YungsApi");
    }
}
