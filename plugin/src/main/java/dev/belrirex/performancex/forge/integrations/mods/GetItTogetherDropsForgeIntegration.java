/*
 * Enables one mod integration when its main class resolves and its enabled flag is true. isLoaded
 * exposes that result, and disable resets it after the base class's cleanup. The id, mod id and
 * global config prefix all use the ID string as written.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class GetItTogetherDropsForgeIntegration extends AbstractForgeIntegration {

    private final ForgeConfig config;
    public static final String ID = "getittogetherdropsdrop";

    private boolean loaded = false;

    public GetItTogetherDropsForgeIntegration(final ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // Thrown ClassNotFoundException skips the assignment below, so loaded keeps its prior
        // value.
        Class.forName("com.bl4ckscor3.mod.getittogetherdrops.GetItTogetherDrops");
        // The global key reuses ID verbatim, so integrations.getittogetherdropsdrop.enabled is the
        // key read when ic is null.
        this.loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.getittogetherdropsdrop.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

}
