/*
 * Detects the target by a class lookup and keeps a "mob_exclusion_list" read from the integration
 * config, exposed through getMobExclusionList. The list is empty before tryEnable, when
 * integrationConfig() returns null, and again after disable. The log line is written only once the
 * lookup has succeeded.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

public final class BetterEndFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "betterend";
    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    private final FabricConfig config;
    private List<String> mobExclusionList = Collections.emptyList();

    public BetterEndFabricIntegration(final FabricConfig config) {
        super(config);
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        final FabricConfig ic = integrationConfig();
        // Assigned before the lookup, so a failed detection still leaves the configured list here.
        this.mobExclusionList =
                ic != null ? ic.getStringList("mob_exclusion_list") : Collections.emptyList();
        // Detection: Better End classes present at runtime
        Class.forName("org.betterx.betterend.BetterEnd");
        LOGGER.info("[PerformanceX] Better End integration enabled.");
    }

    @Override
    public void disable() {
        super.disable();
        // Runs after super.disable() and clears the list, so later getter calls see no exclusions.
        this.mobExclusionList = Collections.emptyList();
    }

    public List<String> getMobExclusionList() { return mobExclusionList; }
}
