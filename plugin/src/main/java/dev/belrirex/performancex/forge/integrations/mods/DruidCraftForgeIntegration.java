package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * DruidCraft integration.
 */
public final class DruidCraftForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "druidcraft";

    private final ForgeConfig config;
    /** Wired from config. */
    private boolean loaded = false;
    /** Wired from config. */
    private boolean protectDruidSummonEntities = false;

    public DruidCraftForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "druidcraft";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.vulp.druidcraft.DruidCraft");
        // Without a per-integration section, both settings come from flat
        // integrations.druidcraft.* keys.
        loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.druidcraft.enabled", true);
        // The field starts false but the config default is true. It therefore reads false before
        // tryEnable and true after it succeeds, unless configured otherwise.
        protectDruidSummonEntities = ic != null
                ? ic.getBoolean("protect_druid_summon_entities", true)
                : config.getBoolean("integrations.druidcraft.protect_druid_summon_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        // Cleared along with loaded, so a disabled integration reports no summon protection.
        protectDruidSummonEntities = false;
    }

    /** Reflects the configured enabled flag; false after disable. */
    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean protectDruidSummonEntities() {
        return protectDruidSummonEntities;
    }
}
