/*
 * Flags computer-mod entities so that entity limiting and mob clearing can skip them. tryEnable
 * reads three flags and then checks that the mod's API class loads. isTurtleEntity matches
 * entities by the namespace of their registered type id rather than by class.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

public final class LegacyCCTweakedForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "cctweaked";

    private final LegacyForgeConfig config;
    private boolean protectTurtles = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInMobClear = true;

    public LegacyCCTweakedForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "computercraft"; }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig integrationCfg = integrationConfig();
        protectTurtles = integrationCfg != null
                ? integrationCfg.getBoolean("protect_turtles", true)
                : config.getBoolean("integrations.cctweaked.protect_turtles", true);
        protectInEntityLimiter = integrationCfg != null
                ? integrationCfg.getBoolean("protect_in_entity_limiter", true) : true;
        protectInMobClear = integrationCfg != null
                ? integrationCfg.getBoolean("protect_in_mob_clear", true) : true;
        // Runs last, so a missing class makes tryEnable throw after the flags are already set, and
        // nothing is kept from the lookup.
        Class.forName("dan200.computercraft.api.ComputerCraftAPI"); // presence check
    }

    @Override
    public void disable() { super.disable(); }

    public boolean protectTurtles() { return protectTurtles; }
    public boolean protectInEntityLimiter() { return protectInEntityLimiter; }
    public boolean protectInMobClear() { return protectInMobClear; }

    public boolean isTurtleEntity(Entity entity) {
        if (!protectTurtles || entity == null) return false;
        try {
            // Any type registered under the computercraft namespace matches, not only one type.
            // For example, a key whose string form is computercraft:something passes, while
            // minecraft:zombie fails, and an unregistered type yields null and false.
            Object key = ForgeRegistries.ENTITY_TYPES.getKey(entity.getType());
            return key != null && key.toString().startsWith("computercraft:");
        } catch (Throwable ignored) { return false; }
    }
}
