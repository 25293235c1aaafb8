// Stand-in for MinecraftForge (not the real loader).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Fired before an entity is added to a world; cancelling keeps it out. */
public class EntityJoinLevelEvent extends EntityEvent {
    private final Level level;
    private final boolean loadedFromDisk;

    public EntityJoinLevelEvent(Entity entity, Level level, boolean loadedFromDisk) {
        super(entity);
        this.level = level;
        this.loadedFromDisk = loadedFromDisk;
    }

    public Level getLevel() { return level; }
    /** True when the entity comes from a saved chunk rather than a new spawn. */
    public boolean loadedFromDisk() { return loadedFromDisk; }
}
