/*
 * Reads four switches for how other features treat this mod, then looks up a robot entity class
 * under two possible names so isRobotEntity can test entities against it. Every switch defaults to
 * true, both when no section exists and when a key is missing. A failed lookup does not throw:
 * tryEnable returns normally and robotEntityClass is left as it was, and isRobotEntity answers
 * false while it is null. disable clears only the class reference.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class OpenComputers2ForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "opencomputers2";

    private final ForgeConfig config;
    private boolean excludeFromTileThrottler;
    private boolean protectRobotEntities;
    private boolean protectInEntityLimiter;
    private boolean protectInMobClear;
    private Class<?> robotEntityClass;

    public OpenComputers2ForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        // Returns oc2, a different string from ID, so the two identifiers are not interchangeable.
        return "oc2";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig section = integrationConfig();
        // There is no root-config fallback for these flags; a null section simply yields true.
        this.excludeFromTileThrottler = section != null
                ? section.getBoolean("exclude_from_tile_throttler", true)
                : true;
        this.protectRobotEntities = section != null
                ? section.getBoolean("protect_robot_entities", true)
                : true;
        this.protectInEntityLimiter = section != null
                ? section.getBoolean("protect_in_entity_limiter", true)
                : true;
        this.protectInMobClear = section != null
                ? section.getBoolean("protect_in_mob_clear", true)
                : true;
        String[] candidates = new String[] {
                "li.cil.oc2.common.entity.RobotEntity",
                "dev.octaves.oc2.common.entity.RobotEntity"
        };
        for (String candidate : candidates) {
            try {
                // Keeping the Class object lets isRobotEntity use isInstance, which also matches
                // subclasses of the robot entity.
                this.robotEntityClass = Class.forName(candidate);
                return;
            } catch (ClassNotFoundException ignored) { }
        }

    }

    @Override
    public void disable() {
        super.disable();
        this.robotEntityClass = null;
    }

    public boolean isRobotEntity(Entity entity) {
        return entity != null && robotEntityClass != null && robotEntityClass.isInstance(entity);
    }

    public boolean excludeFromTileThrottler() {
        return excludeFromTileThrottler;
    }

    public boolean protectRobotEntities() {
        return protectRobotEntities;
    }

    public boolean protectInEntityLimiter() {
        return protectInEntityLimiter;
    }

    public boolean protectInMobClear() {
        return protectInMobClear;
    }

}
