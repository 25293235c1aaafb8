// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.event.entity;

import java.util.List;
import java.util.function.Predicate;

import org.spongepowered.api.entity.Entity;
import org.spongepowered.api.event.Cancellable;
import org.spongepowered.api.event.Event;

public interface SpawnEntityEvent extends Event, Cancellable {

    /** The entities about to spawn; read-only, change it through {@link #filterEntities}. */
    List<Entity> entities();

    /** Keeps the entities the predicate accepts and returns the ones it dropped. */
    List<Entity> filterEntities(Predicate<Entity> predicate);
}
