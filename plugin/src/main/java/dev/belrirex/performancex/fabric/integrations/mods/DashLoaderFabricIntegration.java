/*
 * Integration that reads one boolean option and then checks for a class to decide whether enabling
 * succeeds. The option sits in a volatile field, so other threads calling coordinateCacheReload
 * see the value tryEnable stored.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class DashLoaderFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "dashloader";

    /**
     * Reads true until tryEnable has run.
     */
    private volatile boolean coordinateCacheReload = true;

    public DashLoaderFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig ic = integrationConfig();
        // Becomes true when the integration config is null, and true is also the default passed
        // for the key. The option is read before the class lookup, so it is stored even if that
        // lookup then throws.
        coordinateCacheReload = ic != null ? ic.getBoolean("coordinate_cache_reload", true) : true;
        Class.forName("net.oskarstrom.dashloader.DashLoader");
    }

    /** Whether cache reloads are coordinated with DashLoader. */
    public boolean coordinateCacheReload() { return coordinateCacheReload; }
}
