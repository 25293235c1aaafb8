/*
 * Enables only after Class.forName finds its main class, then stores the enabled flag read from
 * the integration's section or else from integrations.ironjetpacksv2.enabled, defaulting to true.
 * disable clears the flag.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class IronJetpacksV2ForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "ironjetpacksv2";
    
    private final ForgeConfig config;
    private boolean loaded = false;

    public IronJetpacksV2ForgeIntegration(ForgeConfig config) {
        this.config = config;
    }
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    public String modId() {
        return "ironjetpacksv2";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig integrationSection = integrationConfig();
        // This checks for IronJetpacksV2 in the package where IronJetpacksForgeIntegration checks
        // for IronJetpacks, so each integration succeeds or fails on its own class.
        Class.forName("com.blakebr0.ironjetpacks.IronJetpacksV2");
        loaded = integrationSection != null 
            ? integrationSection.getBoolean("enabled", true)
            : config.getBoolean("integrations.ironjetpacksv2.enabled", true);
    }
    
    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }
    
    /**
     * Reports the configured flag once the class probe passed. It is false before tryEnable and
     * after disable.
     */
    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
