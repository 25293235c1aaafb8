// Stand-in for NeoForge (not the real loader).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Fired when two mobs breed; cancelling stops the birth. */
public class BabyEntitySpawnEvent extends Event implements ICancellableEvent {
    private final Mob parentA;
    private final Mob parentB;

    public BabyEntitySpawnEvent(Mob parentA, Mob parentB) {
        this.parentA = parentA;
        this.parentB = parentB;
    }

    public Mob getParentA() { return parentA; }
    public Mob getParentB() { return parentB; }
}
