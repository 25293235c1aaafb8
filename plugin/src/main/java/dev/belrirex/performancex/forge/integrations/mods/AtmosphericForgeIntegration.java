/*
 * Probes for the mod's main class before reading any config. It then stores an enabled flag and a
 * list of mob exclusions for callers, which read them through isLoaded and getMobExclusionList.
 * disable resets both.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import java.util.Collections;
import java.util.List;

public final class AtmosphericForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "atmospheric";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Starts as an immutable empty list, so getMobExclusionList never returns null before
     * tryEnable.
     */
    private List<String> mobExclusionList = Collections.emptyList();

    public AtmosphericForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "atmospheric"; }

    @Override
    public void tryEnable() throws Throwable {
        // Verify Atmospheric is present before reading config
        Class.forName("com.teamabnormals.atmospheric.core.Atmospheric");

        ForgeConfig icfg = integrationConfig();
        loaded = icfg != null ? icfg.getBoolean("enabled", true) : config.getBoolean("integrations.atmospheric.enabled", true);

        // Only the per-integration config supplies entries. With no per-integration config the
        // list is empty, since there is no global-key fallback as there is for enabled.
        mobExclusionList = icfg != null ? icfg.getStringList("mob_exclusion_list") : Collections.emptyList();
    }

    @Override public void disable() {
        // Both fields are cleared before super.disable() runs.
        loaded = false;
        mobExclusionList = Collections.emptyList();
        super.disable();
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns the configured mob exclusion list, read at enable time.
     * Empty if there is no integration config.
     */
    public List<String> getMobExclusionList() { return mobExclusionList; }
}
