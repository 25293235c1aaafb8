package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Eldritch End integration.
 */
public final class EldritchEndForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "eldritchend";

    private final ForgeConfig config;
    /** Wired from config. */
    private boolean loaded = false;

    public EldritchEndForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "eldritchend";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // This runs before loaded is set, so if the class is missing, the flag stays false.
        Class.forName("com.eldritchend.EldritchEnd");
        // Reads the per-integration enabled key first, else integrations.eldritchend.enabled. Both
        // default to true.
        loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.eldritchend.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared so isLoaded() reads false until tryEnable runs again.
        loaded = false;
    }

    /** Reflects the configured enabled flag; false after disable. */
    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
