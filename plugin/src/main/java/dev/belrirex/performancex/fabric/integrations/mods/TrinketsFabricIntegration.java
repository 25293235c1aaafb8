/*
 * Checks that the target API class loads, then reads an exclude_trinket_entities flag and logs the
 * chosen value. The flag comes from this integration's config section or, when that section is
 * null, from the full dotted key in the root config; excludeTrinketEntities() returns it.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

import java.util.logging.Logger;

public final class TrinketsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "trinkets";

    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    /** Defaults to {@code true} until the config is read. */
    private boolean excludeTrinketEntities = true;

    /**
     * Root config, kept so tryEnable can fall back to it when integrationConfig() returns null.
     */
    private final FabricConfig config;

    public TrinketsFabricIntegration(final FabricConfig config) {
        super(config);
        this.config = config;
    }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // Comes first, so a missing class throws before the flag changes or anything is logged,
        // leaving the flag at true.
        Class.forName("dev.emi.trinkets.api.TrinketsApi");
        final FabricConfig trinketsSection = integrationConfig();
        // Example: with no section, integrations.trinkets.exclude_trinket_entities is read from
        // the root config, still defaulting to true.
        this.excludeTrinketEntities = trinketsSection != null
            ? trinketsSection.getBoolean("exclude_trinket_entities", true)
            : this.config.getBoolean("integrations.trinkets.exclude_trinket_entities", true);
        // Logged only after the lookup succeeds and the flag is set.
        LOGGER.info("[PerformanceX] Trinkets integration enabled (excludeTrinketEntities="
            + this.excludeTrinketEntities + ")");
    }

    /**
     * Honors {@code integrations.trinkets.exclude_trinket_entities}.
     */
    public boolean excludeTrinketEntities() {
        return excludeTrinketEntities;
    }
}
