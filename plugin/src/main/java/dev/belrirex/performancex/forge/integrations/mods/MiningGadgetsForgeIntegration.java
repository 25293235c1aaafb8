/*
 * Marks the Mining Gadgets integration as loaded when the mod's main class can be found and its
 * enabled setting allows it. disable sets that flag back to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MiningGadgetsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "mininggadgets";
    private final ForgeConfig config;
    private boolean loaded = false;

    public MiningGadgetsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "mininggadgets";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        Class.forName("com.direwolf20.mininggadgets.MiningGadgets");
        // Read only after the class lookup succeeds. Without an integration section the key
        // "integrations.mininggadgets.enabled" is used, and either path defaults to true.
        loaded = modConfig != null
                ? modConfig.getBoolean("enabled", true)
                : config.getBoolean("integrations.mininggadgets.enabled", true);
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
