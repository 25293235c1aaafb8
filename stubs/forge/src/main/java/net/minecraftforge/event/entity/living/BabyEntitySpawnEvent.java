// Stand-in for MinecraftForge (not the real loader).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.eventbus.api.Event;

/** Fired when two mobs breed; cancelling stops the birth. */
public class BabyEntitySpawnEvent extends Event {
    private final Mob parentA;
    private final Mob parentB;

    public BabyEntitySpawnEvent(Mob parentA, Mob parentB) {
        this.parentA = parentA;
        this.parentB = parentB;
    }

    public Mob getParentA() { return parentA; }
    public Mob getParentB() { return parentB; }
}
