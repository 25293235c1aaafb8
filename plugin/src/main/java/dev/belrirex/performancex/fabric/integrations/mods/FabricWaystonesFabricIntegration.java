/*
 * Reads one boolean setting and then probes for one class when enabled. The result is exposed
 * through protectWaystoneEntities(). That flag is the only state kept.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class FabricWaystonesFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: fwaystones */
    public static final String ID = "fwaystones";

    /**
     * Starts false, but tryEnable's defaults give true. So the getter returns false only before
     * tryEnable runs or when the key is set to false. Volatile for visibility across threads.
     */
    private volatile boolean protectWaystoneEntities = false;

    public FabricWaystonesFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        final FabricConfig cfg = this.integrationConfig();
        // A null config or a missing key gives true. It is written before the probe, so it holds
        // even if the class is missing.
        this.protectWaystoneEntities = cfg == null || cfg.getBoolean("protect_waystone_entities", true);
        Class.forName("net.blay09.mods.waystones.fabric.WaystonesFabric");
    }

    public boolean protectWaystoneEntities() {
        return this.protectWaystoneEntities;
    }
}
