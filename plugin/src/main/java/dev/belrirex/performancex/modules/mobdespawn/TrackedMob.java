/*
 * Pairs an entity's UUID with a weak reference and a volatile end time; entity() yields null once
 * the entity is collected or no longer valid, so callers must null-check.
 */
package dev.belrirex.performancex.modules.mobdespawn;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.bukkit.entity.Entity;

final class TrackedMob {
    final UUID entityId;
    final WeakReference<Entity> entityRef;
    volatile long endsAt;

    TrackedMob(Entity entity, long endsAt) {
        this.entityId = entity.getUniqueId();
        this.entityRef = new WeakReference<>(entity);
        this.endsAt = endsAt;
    }

    Entity entity() {
        Entity e = entityRef.get();
        return e == null || !e.isValid() ? null : e;
    }
}
