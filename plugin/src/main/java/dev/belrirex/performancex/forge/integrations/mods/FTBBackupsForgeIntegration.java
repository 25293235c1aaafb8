/*
 * Detects the FTB Backups 2 main class and records whether the integration is enabled, which
 * isLoaded reports. The value comes from integrationConfig() when that is non-null and otherwise
 * from integrations.ftbbackups2.enabled in the global config, both defaulting to true.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class FTBBackupsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "ftbbackups2";

    private final ForgeConfig config;
    private boolean loaded = false;

    public FTBBackupsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "ftbbackups2";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A missing class throws ClassNotFoundException out of tryEnable before the flag is read.
        Class.forName("dev.ftb.mods.ftbbackups2.FTBBackups2");
        // The global key is read only when integrationConfig() returned null; it does not override
        // a per-integration value.
        this.loaded = ic != null
            ? ic.getBoolean("enabled", true)
            : config.getBoolean("integrations.ftbbackups2.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
