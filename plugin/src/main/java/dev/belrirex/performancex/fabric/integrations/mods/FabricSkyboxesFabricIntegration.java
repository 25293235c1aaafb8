/*
 * Caches one boolean setting and then probes for one class when enabled. Callers read the cached
 * value through skipSkyboxUpdatesOnLag(). That flag is the only state held on the instance.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class FabricSkyboxesFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: fabricskyboxes */
    public static final String ID = "fabricskyboxes";

    /**
     * Volatile so that a value written in tryEnable is seen by threads that read it later. It
     * reads true until tryEnable runs.
     */
    private volatile boolean skipSkyboxUpdatesOnLag = true;

    public FabricSkyboxesFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        final FabricConfig cfg = this.integrationConfig();
        // A null config and a missing key both give true. It is set before the class probe, so it
        // changes even when the probe throws.
        this.skipSkyboxUpdatesOnLag = cfg == null || cfg.getBoolean("skip_skybox_updates_on_lag", true);
        Class.forName("io.github.amerebagatelle.fabricskyboxes.FabricSkyBoxes");
    }

    public boolean skipSkyboxUpdatesOnLag() {
        return this.skipSkyboxUpdatesOnLag;
    }
}
