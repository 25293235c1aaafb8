/*
 * Reads four protection flags, looks up a ship class by trying several names in turn, and tests
 * entities against it. tryEnable sets the flags first, then keeps the first class name that
 * resolves. If none resolves it still returns normally, leaving shipObjectClass null so
 * isShipEntity answers false. The protectIn getters only expose flags, for callers to combine with
 * isShipEntity.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class ValkyrienSkiesForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "valkyrienskies";

    private final ForgeConfig config;
    private boolean protectShipEntities;
    private boolean protectInEntityLimiter;
    private boolean protectInMobClear;
    private boolean protectInAiThrottler;
    private Class<?> shipObjectClass;

    public ValkyrienSkiesForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "valkyrienskies";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // The || short-circuits, so a null section makes all four flags true. With a section, a
        // missing key defaults to true and an explicit false turns off just that flag.
        protectShipEntities = ic == null || ic.getBoolean("protect_ship_entities", true);
        protectInEntityLimiter = ic == null || ic.getBoolean("protect_in_entity_limiter", true);
        protectInMobClear = ic == null || ic.getBoolean("protect_in_mob_clear", true);
        protectInAiThrottler = ic == null || ic.getBoolean("protect_in_ai_throttler", true);

        for (String name : new String[]{
                "org.valkyrienskies.mod.common.entity.ShipObjectServerWorld",
                "org.valkyrienskies.mod.common.ship.ShipObject",
                "org.valkyrienskies.core.apigame.world.ServerShipWorldCore"
        }) {
            // Only ClassNotFoundException is caught, so other linkage errors propagate out of
            // tryEnable.
            try {
                shipObjectClass = Class.forName(name);
                return;
            } catch (ClassNotFoundException ignored) {
            }
        }
    }

    @Override
    public void disable() {
        super.disable();
        shipObjectClass = null;
    }

    public boolean isShipEntity(Entity entity) {
        // Needs protectShipEntities on and a class resolved by tryEnable. After disable the class
        // is null, so this returns false.
        if (!protectShipEntities || entity == null || shipObjectClass == null) {
            return false;
        }
        try {
            return shipObjectClass.isInstance(entity);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean protectInEntityLimiter() {
        return protectInEntityLimiter;
    }

    public boolean protectInMobClear() {
        return protectInMobClear;
    }

    public boolean protectInAiThrottler() {
        return protectInAiThrottler;
    }
}
