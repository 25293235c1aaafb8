/*
 * Enables only when com.hugman.meadow.Meadow loads, and exposes a flag read from this
 * integration's config during tryEnable.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class MeadowFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "meadow";

    /**
     * False until tryEnable runs; volatile so the written value is seen by threads calling the
     * getter.
     */
    private volatile boolean protectMeadowAnimals = false;

    public MeadowFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig ic = this.integrationConfig();
        // No integration config gives true; otherwise the key is read with true as default. Set
        // before the class check, so it survives a failed load.
        this.protectMeadowAnimals = ic == null || ic.getBoolean("protect_meadow_animals", true);
        Class.forName("com.hugman.meadow.Meadow");
    }

    public boolean protectMeadowAnimals() {
        return protectMeadowAnimals;
    }
}
