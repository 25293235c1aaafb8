package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ChoiceTheoremsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "choicetheorems";
    private final ForgeConfig config;
    private boolean loaded = false;

    public ChoiceTheoremsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "choicetheorems"; }

    /**
     * The section key "enabled" is preferred over "integrations.choicetheorems.enabled", and
     * either defaults to true. loaded is set after the class lookup, so a throw leaves it false.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.choicetheorem.choicetheorems.ChoiceTheorems");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.choicetheorems.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override public boolean isLoaded() { return loaded; }
}
