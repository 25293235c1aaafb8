/*
 * Enables the integration only when the class blusunrize.immersiveengineering.api.IEApi can be
 * loaded, then stores a configured enabled flag that isLoaded reports until disable clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class BluSunrizeForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "blusunrize";

    private final ForgeConfig config;
    private boolean loaded = false;

    public BluSunrizeForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "blusunrize"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A missing class throws ClassNotFoundException out of tryEnable before loaded is assigned.
        Class.forName("blusunrize.immersiveengineering.api.IEApi");
        // When integrationConfig() returns a section, the short key is read from it. When it
        // returns null, the full dotted key is read from the constructor config instead. Either
        // way, a missing key defaults to true.
        this.loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.blusunrize.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
