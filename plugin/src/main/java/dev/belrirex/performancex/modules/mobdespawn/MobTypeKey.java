/*
 * Holds a lowercased namespace:path identifier for a mob type, built from a raw string, an
 * EntityType or an entity. A null namespace becomes "minecraft" and a null path becomes empty.
 * Equality and hashing both go through the joined "namespace:path" string.
 */
package dev.belrirex.performancex.modules.mobdespawn;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public final class MobTypeKey {
    public final String namespace;
    public final String path;

    public MobTypeKey(String namespace, String path) {
        this.namespace = namespace == null ? "minecraft" : namespace.toLowerCase();
        this.path = path == null ? "" : path.toLowerCase();
    }

    /**
     * Splits at the first colon only, so "a:b:c" gives namespace "a" and path "b:c"; a string with
     * no colon gets the "minecraft" namespace.
     */
    public static MobTypeKey of(String full) {
        if (full == null) return new MobTypeKey("minecraft", "");
        int colon = full.indexOf(':');
        if (colon < 0) return new MobTypeKey("minecraft", full);
        return new MobTypeKey(full.substring(0, colon), full.substring(colon + 1));
    }

    public static MobTypeKey ofVanilla(EntityType type) {
        return new MobTypeKey("minecraft", type == null ? "" : type.name().toLowerCase());
    }

    public static MobTypeKey ofVanilla(Entity entity) {
        return ofVanilla(entity == null ? null : entity.getType());
    }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public boolean equals(Object o) { return o instanceof MobTypeKey && o.toString().equals(toString()); }
}
