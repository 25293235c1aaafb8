/*
 * Gates the Better Caves integration on the mod being present: tryEnable loads its main class,
 * then copies the enabled setting into loaded for isLoaded; disable calls the base disable and
 * then clears loaded.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/** Better Caves. */
public final class BetterCavesForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "bettercaves";

    private final ForgeConfig config;
    private boolean loaded = false;

    public BetterCavesForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "bettercaves"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A missing class throws here, before loaded is touched, so callers see the failure as an
        // exception from tryEnable.
        Class.forName("com.yungnickyoung.minecraft.bettercaves.BetterCaves");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.bettercaves.enabled", true);
    }

    @Override public void disable() {
        super.disable();
        loaded = false;
    }

    @Override public boolean isLoaded() { return loaded; }
}
