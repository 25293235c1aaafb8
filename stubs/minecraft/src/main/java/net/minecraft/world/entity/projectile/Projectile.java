// Stand-in for Minecraft (not the real game).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {

    /**
     * Kept as a plain reference here; the game stores the owner's UUID and looks the entity up
     * from it.
     */
    private Entity owner;

    public Projectile(EntityType<?> type, Level level) { super(type, level); }

    public Entity getOwner() { return owner; }
    public void setOwner(Entity owner) { this.owner = owner; }
}
