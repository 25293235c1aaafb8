/*
 * Captures the "protect_ritual_entities" setting and then checks that the target class loads; the
 * getter returns the flag, which reads false until tryEnable and true when integrationConfig()
 * yields null.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class BewitchmentFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "bewitchment";

    /**
     * Volatile so the value written during tryEnable is visible to other threads.
     */
    private volatile boolean protectRitualEntities = false;

    public BewitchmentFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        final FabricConfig ic = integrationConfig();
        this.protectRitualEntities =
                ic != null ? ic.getBoolean("protect_ritual_entities", true) : true;
        // The flag was set first and is kept even if this lookup fails.
        Class.forName("com.bewitchment.Bewitchment");
    }

    public boolean protectRitualEntities() {
        return protectRitualEntities;
    }
}
