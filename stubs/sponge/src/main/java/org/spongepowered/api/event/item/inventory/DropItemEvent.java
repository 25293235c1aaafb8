// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.event.item.inventory;

import org.spongepowered.api.event.Cause;
import org.spongepowered.api.event.Event;
import org.spongepowered.api.event.entity.SpawnEntityEvent;

public interface DropItemEvent extends Event {

    /** What brought the drop about: the broken block's snapshot or the dead entity. */
    Cause cause();

    /** Items dropped because a block broke or an entity died. */
    interface Destruct extends DropItemEvent, SpawnEntityEvent {}
}
