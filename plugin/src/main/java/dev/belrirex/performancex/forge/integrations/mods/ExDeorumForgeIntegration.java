/*
 * Detects the Ex Deorum main class and holds an enabled flag for isLoaded. After a successful
 * lookup the flag comes from integrationConfig() when that is non-null, or else from
 * integrations.exdeorum.enabled in the global config, with true as the default.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ExDeorumForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "exdeorum";

    private final ForgeConfig config;
    /**
     * False before tryEnable and after disable; only a successful tryEnable can make it true.
     */
    private boolean loaded = false;

    public ExDeorumForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "exdeorum";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A missing class throws ClassNotFoundException out of tryEnable before the flag is read.
        Class.forName("thedarkcolour.exdeorum.ExDeorum");
        this.loaded = ic != null
            ? ic.getBoolean("enabled", true)
            : config.getBoolean("integrations.exdeorum.enabled", true);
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
