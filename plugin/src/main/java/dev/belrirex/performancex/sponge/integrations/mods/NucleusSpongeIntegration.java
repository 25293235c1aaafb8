/*
 * Enables only after both a class probe and a Sponge plugin-manager check succeed, then reads
 * whether duplicate warnings should be suppressed.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Soft Sponge integration for Nucleus.
 */
public final class NucleusSpongeIntegration extends AbstractSpongeIntegration {

    public static final String ID = "nucleus";

    private boolean suppressDuplicateWarnings = true;

    public NucleusSpongeIntegration(SpongeConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // found records whether the API class loaded, so the core class is probed only as a
        // fallback. A ClassNotFoundException from that fallback propagates.
        boolean found = false;
        try {
            Class.forName("io.github.nucleuspowered.nucleus.api.NucleusAPI");
            found = true;
        } catch (ClassNotFoundException ignored) {
            // try fallback
        }

        if (!found) {
            Class.forName("io.github.nucleuspowered.nucleus.modules.core.NucleusCore");
        }

        // Even when the classes are present, a false result from the inherited plugin lookup
        // aborts enabling with IllegalStateException before the config is read.
        if (!isSpongePluginPresent("nucleus")) {
            throw new IllegalStateException("Nucleus plugin not found in Sponge plugin manager.");
        }

        SpongeConfig c = integrationConfig();
        this.suppressDuplicateWarnings = c == null || c.getBoolean("suppress_duplicate_warnings", true);

        LOGGER.info("[PerformanceX] Nucleus integration active.");
    }

    public boolean suppressDuplicateWarnings() { return this.suppressDuplicateWarnings; }
}
