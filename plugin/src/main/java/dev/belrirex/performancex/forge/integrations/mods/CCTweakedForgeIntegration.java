/*
 * Reads three protection flags from configuration, then requires the class
 * dan200.computercraft.api.ComputerCraftAPI to load. Getters expose the flags, and isTurtleEntity
 * combines protectTurtles with the registry namespace of an entity's type.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class CCTweakedForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "cctweaked";

    private final ForgeConfig config;
    /**
     * All three flags start true, so they read true before tryEnable runs.
     */
    private boolean protectTurtles = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInMobClear = true;

    public CCTweakedForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "computercraft"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Only this flag falls back to a dotted key on the constructor config.
        this.protectTurtles = ic != null ? ic.getBoolean("protect_turtles", true) : config.getBoolean("integrations.cctweaked.protect_turtles", true);
        // Without an integration section, this flag and the next are set to true instead of
        // consulting the constructor config.
        this.protectInEntityLimiter = ic != null ? ic.getBoolean("protect_in_entity_limiter", true) : true;
        this.protectInMobClear = ic != null ? ic.getBoolean("protect_in_mob_clear", true) : true;

        // The probe comes last, so the flags are already assigned if it throws.
        Class.forName("dan200.computercraft.api.ComputerCraftAPI");
    }

    @Override
    public void disable() {
        super.disable();
    }

    public boolean protectTurtles() { return protectTurtles; }
    public boolean protectInEntityLimiter() { return protectInEntityLimiter; }
    public boolean protectInMobClear() { return protectInMobClear; }

    /**
     * Returns true if turtle protection is enabled and the given entity's
     * type comes from the computercraft namespace.
     */
    public boolean isTurtleEntity(Entity entity) {
        // With protectTurtles false, every entity is rejected regardless of its type.
        if (!protectTurtles || entity == null) return false;
        try {
            // The type's registry key decides: a type keyed computercraft:x passes, and any
            // throwable during the lookup yields false.
            ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            return key != null && "computercraft".equals(key.getNamespace());
        } catch (Throwable ignored) {
            return false;
        }
    }
}
