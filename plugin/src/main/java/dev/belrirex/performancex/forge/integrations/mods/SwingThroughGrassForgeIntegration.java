/*
 * Holds the on/off state of the Swing Through Grass integration. The class probe in tryEnable must
 * pass before any config is read, after which loaded takes the resolved "enabled" value; disable
 * returns it to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class SwingThroughGrassForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "swingthroughgrass";
    
    /**
     * Kept for the fallback key lookup; the per-integration section comes from the inherited
     * integrationConfig().
     */
    private final ForgeConfig config;
    private boolean loaded = false;

    public SwingThroughGrassForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "swingthroughgrass"; }

    @Override
    public void tryEnable() throws Throwable {
        // The section's "enabled" wins over "integrations.swingthroughgrass.enabled"; both default
        // to true.
        ForgeConfig integrationCfg = integrationConfig();
        // Throws ClassNotFoundException when the mod is not installed.
        Class.forName("inkycode.swingthroughgrass.SwingThroughGrass");
        // Example: section present with enabled set to false, so loaded becomes false even though
        // the mod is installed.
        loaded = integrationCfg != null
                ? integrationCfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.swingthroughgrass.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared after super.disable(), so isLoaded is false until the next successful tryEnable.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
