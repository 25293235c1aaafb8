/*
 * Integration for the Enchantment Descriptions mod. tryEnable checks that the mod's main class can
 * be loaded and then stores the configured enabled flag. isLoaded exposes that flag, and disable
 * resets it to false after calling the base class.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class EnchantmentDescriptionsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "enchantmentdescriptions";

    private final ForgeConfig config;
    private boolean loaded = false;

    public EnchantmentDescriptionsForgeIntegration(ForgeConfig config) {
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

    /**
     * Probes the mod with Class.forName first, then reads the enabled flag. A missing class throws
     * out of this method.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        Class.forName("net.darkhax.enchdesc.EnchantmentDescriptions");
        // The per-integration section is preferred when present; otherwise the global
        // integrations.enchantmentdescriptions.enabled key is read, both with true as the default
        // argument.
        loaded = modConfig != null ? modConfig.getBoolean("enabled", true) : config.getBoolean("integrations.enchantmentdescriptions.enabled", true);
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

    /**
     * Returns true unconditionally, without consulting loaded or the class probe.
     */
    public boolean isLibraryAvailable() {
        return true;
    }
}
