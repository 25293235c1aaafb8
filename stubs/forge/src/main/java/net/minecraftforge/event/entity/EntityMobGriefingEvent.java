// Stand-in for MinecraftForge (not the real loader).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

/** Asks whether a mob may change blocks: DENY forbids, ALLOW permits, DEFAULT follows the mobGriefing rule. */
public class EntityMobGriefingEvent extends EntityEvent {
    public EntityMobGriefingEvent(Entity entity) { super(entity); }
}
