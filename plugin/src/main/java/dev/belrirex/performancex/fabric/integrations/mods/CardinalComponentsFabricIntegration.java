/*
 * Checks for the target by loading a component API class after reading
 * "coordinate_component_ticks" from the integration config. The getter exposes that flag, which is
 * false before tryEnable and true when integrationConfig() returns null.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class CardinalComponentsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "cardinal-components-base";

    /**
     * Volatile so other threads see the value that tryEnable writes.
     */
    private volatile boolean coordinateComponentTicks = false;

    public CardinalComponentsFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        final FabricConfig ic = integrationConfig();
        this.coordinateComponentTicks =
                ic != null ? ic.getBoolean("coordinate_component_ticks", true) : true;
        // The flag is assigned first and stays set even if this lookup throws.
        Class.forName("dev.onyxstudios.cca.api.v3.component.ComponentKey");
    }

    public boolean coordinateComponentTicks() {
        return coordinateComponentTicks;
    }
}
