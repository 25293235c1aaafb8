/*
 * Recognizes rat entities through a class loaded by reflection and carries four rat settings for
 * callers to read. tryEnable fills the settings first and then looks up the entity class; a
 * missing class is caught rather than thrown, so ratEntityClass is not set, and isRat and
 * isTamedRat return false while it is null, even though the settings still hold their configured
 * values.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class RatsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "rats";
    private final ForgeConfig config;
    private boolean protectTamedRats;
    private boolean separateRatLimit;
    private int maxRatsPerChunk;
    private boolean enableRatStacking;
    private Class<?> ratEntityClass;

    public RatsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Without an integration section the built-in defaults are used directly and the global
        // config is never read; for example, maxRatsPerChunk becomes 20 and stacking stays off.
        protectTamedRats = ic != null ? ic.getBoolean("protect_tamed_rats", true) : true;
        separateRatLimit = ic != null ? ic.getBoolean("separate_rat_limit", true) : true;
        maxRatsPerChunk = ic != null ? ic.getInt("max_rats_per_chunk", 20) : 20;
        enableRatStacking = ic != null ? ic.getBoolean("enable_rat_stacking", false) : false;
        // Use the first candidate rat entity class that can be loaded
        for (String className : new String[] {"com.github.alexthe666.rats.server.entity.EntityRat"}) {
            try {
                ratEntityClass = Class.forName(className);
                // Returning stops the scan at the first name that loads; a ClassNotFoundException
                // just moves on to the next name.
                return;
            } catch (ClassNotFoundException ignored) {
            }
        }
    }

    @Override
    public void disable() {
        super.disable();
        // Clearing the class makes isRat, and so isTamedRat, return false until tryEnable finds
        // the class again.
        ratEntityClass = null;
    }

    public boolean isRat(Entity entity) {
        return entity != null && ratEntityClass != null && ratEntityClass.isInstance(entity);
    }

    public boolean isTamedRat(Entity entity) {
        if (!isRat(entity)) {
            return false;
        }
        try {
            // isTame is looked up by name on the runtime class, so any failure, such as no such
            // method or an exception thrown by it, yields false, and a non-Boolean result also
            // counts as untamed.
            Object result = entity.getClass().getMethod("isTame").invoke(entity);
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean protectTamedRats() {
        return protectTamedRats;
    }

    public boolean separateRatLimit() {
        return separateRatLimit;
    }

    public int maxRatsPerChunk() {
        return maxRatsPerChunk;
    }

    public boolean enableRatStacking() {
        return enableRatStacking;
    }
}
