/*
 * Tracks whether the choicetheorems2 integration is active. tryEnable verifies that the mod's main
 * class is present and then reads the enabled switch. disable clears the switch, and isLoaded
 * reports it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ChoiceTheorems2ForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "choicetheorems2";
    private final ForgeConfig config;
    /**
     * False by default, and only a tryEnable that gets past the class lookup can make it true.
     * disable sets it back to false.
     */
    private boolean loaded = false;

    public ChoiceTheorems2ForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "choicetheorems2"; }

    /**
     * loaded reflects the "enabled" setting, true when unset. It is assigned after
     * Class.forName, which throws if the mod class is missing.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.choicetheorem.choicetheorems2.ChoiceTheorems2");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.choicetheorems2.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override public boolean isLoaded() { return loaded; }
}
