/*
 * Lets the Mindful Darkness integration turn on only when a marker class from that mod can be
 * loaded. tryEnable looks that class up first and then reads two boolean settings. It prefers the
 * integration's own config section and falls back to plugin-wide keys under
 * "integrations.mindfuldarkness.". isLoaded and skipDarknessEntitiesOnLag report the results until
 * disable clears both.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MindfulDarknessForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "mindfuldarkness";
    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Starts true, so the getter already answers true before tryEnable runs; disable sets it to
     * false.
     */
    private boolean skipDarknessEntitiesOnLag = true;

    public MindfulDarknessForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "mindfuldarkness";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        // Comes before both reads, so when the class cannot be found the lookup throws and neither
        // flag is touched.
        Class.forName("com.fantasticsource.mindfuldarkness.MindfulDarkness");
        loaded = modConfig != null
                ? modConfig.getBoolean("enabled", true)
                : config.getBoolean("integrations.mindfuldarkness.enabled", true);
        skipDarknessEntitiesOnLag = modConfig != null
                ? modConfig.getBoolean("skip_darkness_entities_on_lag", true)
                : config.getBoolean("integrations.mindfuldarkness.skip_darkness_entities_on_lag", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        skipDarknessEntitiesOnLag = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean skipDarknessEntitiesOnLag() {
        return skipDarknessEntitiesOnLag;
    }
}
