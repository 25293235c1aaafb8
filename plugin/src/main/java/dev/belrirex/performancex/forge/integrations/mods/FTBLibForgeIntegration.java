/*
 * Detects the FTB Library main class under the integration id ftblib and stores the enabled flag
 * that isLoaded returns. Once the class resolves, the flag is read from integrationConfig() when
 * that is non-null or from integrations.ftblib.enabled otherwise, with true as the default.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class FTBLibForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "ftblib";

    private final ForgeConfig config;
    private boolean loaded = false;

    public FTBLibForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "ftblib";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A missing class throws ClassNotFoundException out of tryEnable before the flag is read.
        Class.forName("dev.ftb.mods.ftblibrary.FTBLibrary");
        this.loaded = ic != null
            ? ic.getBoolean("enabled", true)
            : config.getBoolean("integrations.ftblib.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Runs after super.disable() so isLoaded turns false only once teardown is done.
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
