// Stand-in for NeoForge (not the real loader).
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;

/** Asks whether a mob may change blocks; starts from the world's mobGriefing rule. */
public class EntityMobGriefingEvent extends EntityEvent {
    private final boolean mobGriefingEnabled;
    private boolean canGrief;

    public EntityMobGriefingEvent(Entity entity, boolean mobGriefingEnabled) {
        super(entity);
        this.mobGriefingEnabled = mobGriefingEnabled;
        this.canGrief = mobGriefingEnabled;
    }

    public boolean isMobGriefingEnabled() { return mobGriefingEnabled; }
    public boolean canGrief() { return canGrief; }
    public void setCanGrief(boolean canGrief) { this.canGrief = canGrief; }
}
