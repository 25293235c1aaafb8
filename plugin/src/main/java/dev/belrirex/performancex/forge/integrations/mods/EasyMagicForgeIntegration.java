package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Easy Magic integration (mod id {@code easymagic}).
 *
 * Config keys: integrations.easymagic.enabled (default true)
 */
public final class EasyMagicForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "easymagic";

    private final ForgeConfig config;
    /** Wired from config. */
    private boolean loaded = false;

    public EasyMagicForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "easymagic";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Order matters for isLoaded(): loaded is assigned afterwards, so it stays false if this
        // lookup throws.
        Class.forName("fuzs.easymagic.EasyMagic");
        // Without a per-integration section, integrations.easymagic.enabled is used instead. An
        // absent key means true.
        loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.easymagic.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    /** Reflects the configured enabled flag; false after disable. */
    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
