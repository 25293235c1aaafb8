/*
 * Gates the integration on the mod's main class and on two config flags, enabled and
 * skip_recipe_updates_on_lag, both defaulting to true. Each flag is read from the integration's
 * section when present, and otherwise from its dotted key under integrations.jeitweaker on the
 * root config. isLoaded and skipRecipeUpdatesOnLag expose the two flags. disable clears both.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class JEITweakerForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "jeitweaker";
    
    private final ForgeConfig config;
    private boolean loaded = false;
    private boolean skipRecipeUpdatesOnLag = false;

    public JEITweakerForgeIntegration(ForgeConfig config) {
        this.config = config;
    }
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    public String modId() {
        return "jeitweaker";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig integrationSection = integrationConfig();
        // This runs before both flags are assigned, so a missing class leaves them as they were.
        Class.forName("com.blamejared.jeitweaker.JEITweaker");
        loaded = integrationSection != null 
            ? integrationSection.getBoolean("enabled", true)
            : config.getBoolean("integrations.jeitweaker.enabled", true);
        // This flag is read separately from enabled, so it can be true even when enabled is false.
        skipRecipeUpdatesOnLag = integrationSection != null 
            ? integrationSection.getBoolean("skip_recipe_updates_on_lag", true)
            : config.getBoolean("integrations.jeitweaker.skip_recipe_updates_on_lag", true);
    }
    
    @Override
    public void disable() {
        super.disable();
        // Both flags go back to their field defaults, so callers see false from each getter after
        // disable.
        loaded = false;
        skipRecipeUpdatesOnLag = false;
    }
    
    @Override
    public boolean isLoaded() {
        return loaded;
    }
    
    public boolean skipRecipeUpdatesOnLag() {
        return skipRecipeUpdatesOnLag;
    }
}
