package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Farm&Charm (Fabric) detection marker.
 *
 * <p>This integration currently has no runtime behavior hooks implemented.</p>
 */
public final class FarmAndCharmFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: farmandcharmfab */
    public static final String ID = "farmandcharmfab";

    /**
     * The config is only passed to the base class; this class reads no keys from it.
     */
    public FarmAndCharmFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    /**
     * Class.forName also initializes the class, so errors from its static setup escape here too.
     */
    @Override
    public void tryEnable() throws Throwable {
        // If Farm&Charm isn't present, this throws.
        Class.forName("com.farmandcharm.FarmAndCharm");
    }
}
