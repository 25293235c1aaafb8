/*
 * Probes for a class and then caches an enabled switch, defaulting to true. The switch is read
 * from the integration's section, or from integrations.voidtotem.enabled in the root config when
 * the section is null. isLoaded reports the cached switch, and disable clears it so later checks
 * see false until tryEnable runs again.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class VoidTotemForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "voidtotem";

    private final ForgeConfig config;
    private boolean loaded = false;

    public VoidTotemForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "voidtotem";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // loaded is not yet set when this throws ClassNotFoundException for a missing mod.
        Class.forName("affogatoman0.voidtotem.VoidTotem");
        // The section is fetched before the probe but only used here.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.voidtotem.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
