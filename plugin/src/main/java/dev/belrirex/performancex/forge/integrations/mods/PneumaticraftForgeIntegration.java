/*
 * Detects PneumaticCraft drone entities and exposes four protection flags for other parts of the
 * plugin to query. tryEnable reads the flags from the integration's config section, then resolves
 * the drone class by trying two fully qualified names in turn. isDrone uses that class for runtime
 * instance checks on live entities. disable clears the resolved class, so isDrone answers false
 * until tryEnable runs again, while the flags keep their last values.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class PneumaticraftForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "pneumaticcraft";

    private final ForgeConfig config;

    private boolean protectDrones;
    private boolean protectInEntityLimiter;
    private boolean protectInMobClear;
    private boolean protectInAiThrottler;

    private Class<?> droneEntityClass;

    public PneumaticraftForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // When no integration section is available, every flag becomes true and nothing else in
        // the config is consulted.
        ForgeConfig cfg = integrationConfig();

        protectDrones = cfg != null ? cfg.getBoolean("protect_drones", true) :
                        true;
        protectInEntityLimiter = cfg != null ? cfg.getBoolean("protect_in_entity_limiter", true) :
                                 true;
        protectInMobClear = cfg != null ? cfg.getBoolean("protect_in_mob_clear", true) :
                            true;
        protectInAiThrottler = cfg != null ? cfg.getBoolean("protect_in_ai_throttler", true) :
                               true;

        // The first name that loads wins and missing names are swallowed, so tryEnable completes
        // even when neither exists; droneEntityClass then keeps its earlier value, null after
        // construction or disable.
        for (String className : new String[]{
                "me.desht.pneumaticcraft.common.entity.drone.DroneEntity",
                "me.desht.pneumaticcraft.common.entity.EntityDrone"
        }) {
            try {
                droneEntityClass = Class.forName(className);
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
    }

    @Override
    public void disable() {
        super.disable();
        droneEntityClass = null;
    }

    /**
     * Uses a runtime instance check, so subclasses of the resolved drone class count as drones
     * too.
     */
    public boolean isDrone(Entity entity) {
        return entity != null && droneEntityClass != null && droneEntityClass.isInstance(entity);
    }

    public boolean protectDrones() { return protectDrones; }
    public boolean protectInEntityLimiter() { return protectInEntityLimiter; }
    public boolean protectInMobClear() { return protectInMobClear; }
    public boolean protectInAiThrottler() { return protectInAiThrottler; }
}
