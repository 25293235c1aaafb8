// Stand-in for Minecraft (not the real game).
package net.minecraft.world.entity.projectile;


public class AbstractArrow extends Projectile {
    public AbstractArrow(net.minecraft.world.entity.EntityType<?> type, net.minecraft.world.level.Level level) { super(type, level); }
}
