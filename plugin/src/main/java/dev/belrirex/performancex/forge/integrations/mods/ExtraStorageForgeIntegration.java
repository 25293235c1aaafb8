package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * ExtraStorage integration (Forge).
 * 
 * This integration uses detection only.
 */
public final class ExtraStorageForgeIntegration extends AbstractForgeIntegration {
    /**
     * Detection only. isLoaded is not overridden, so its value comes from the base class.
     */
    public static final String ID = "extrastorage";

    /**
     * The config argument is ignored.
     */
    public ExtraStorageForgeIntegration(ForgeConfig config) {
        // config not needed for this integration
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "extrastorage";
    }

    /**
     * Enabling fails with ClassNotFoundException when the class cannot be loaded.
     */
    @Override
    public void tryEnable() throws Throwable {
        // Safe detection only - no API invocation needed
        Class.forName("com.saevit.extrastorage.ExtraStorage");
    }
}
