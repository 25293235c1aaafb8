/*
 * Detects whether JEI's plugin API is present and carries the bookmark protection flag. tryEnable
 * reads the flag, then loads the JEI plugin class. isJeiPresent reports whether that load
 * succeeded, and disable resets it.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

public final class LegacyJEIForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "jei";

    private final LegacyForgeConfig config;
    private boolean protectJeiBookmarks = true;

    private Class<?> jeiPluginClass;

    public LegacyJEIForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "jei";
    }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig ic = integrationConfig();
        // Reads the integration section first, then the dotted top-level key, defaulting to true.
        this.protectJeiBookmarks = ic != null
                ? ic.getBoolean("protect_jei_bookmarks", true)
                : config.getBoolean("integrations.jei.protect_jei_bookmarks", true);

        // If JEI is missing, the ClassNotFoundException leaves jeiPluginClass null, so
        // isJeiPresent returns false.
        this.jeiPluginClass = Class.forName("mezz.jei.api.JeiPlugin");
    }

    @Override
    public void disable() {
        super.disable();
        this.jeiPluginClass = null;
    }

    /**
     * Returns the configured value even after disable. Only isJeiPresent depends on whether the
     * integration is enabled.
     */
    public boolean protectJeiBookmarks() {
        return protectJeiBookmarks;
    }

    public boolean isJeiPresent() {
        return jeiPluginClass != null;
    }
}
