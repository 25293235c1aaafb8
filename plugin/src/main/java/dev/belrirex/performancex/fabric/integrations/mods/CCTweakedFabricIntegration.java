/*
 * Detects the target through a class lookup and reads "protect_turtles" from the integration
 * config, true when there is no config. isTurtleEntity uses that flag to classify objects by the
 * names of their runtime classes.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class CCTweakedFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "cctweaked";

    /**
     * Starts as true, so isTurtleEntity can already match before tryEnable has run.
     */
    private boolean protectTurtles = true;

    public CCTweakedFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        final FabricConfig ic = integrationConfig();

        this.protectTurtles =
                ic != null ? ic.getBoolean("protect_turtles", true) : true;
        Class.forName("dan200.computercraft.api.ComputerCraftAPI");
    }

    public boolean protectTurtles() { return protectTurtles; }

    /** Returns true when the entity appears to be a CC Tweaked turtle. */
    public boolean isTurtleEntity(final Object entity) {
        if (!protectTurtles || entity == null) return false;
        try {
            // Both tests must pass: a class named TurtleBrain in package x.computercraft.shared
            // gives true, while a class named Turtle in any other package gives false; any
            // Throwable yields false.
            return entity.getClass().getPackageName().contains("computercraft")
                    && entity.getClass().getSimpleName().toLowerCase().contains("turtle");
        } catch (Throwable ignored) { return false; }
    }
}
