package dev.belrirex.performancex.modules.mobclear;

import org.bukkit.entity.Ambient;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.WaterMob;

/** Mob family buckets used by mob-clear. */
public enum MobFamily {
    HOSTILE,
    PASSIVE,
    AMBIENT,
    WATER,
    MISC;

    /** Classifies an entity into its family; anything unmatched is MISC. */
    public static MobFamily classify(Entity e) {
        // The first matching check wins, so this order decides the family of a type matching
        // several.
        if (e instanceof Monster) return HOSTILE;
        if (e instanceof Animals) return PASSIVE;
        if (e instanceof WaterMob) return WATER;
        if (e instanceof Ambient) return AMBIENT;
        return MISC;
    }
}
