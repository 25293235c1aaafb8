// Stand-in for Minecraft (not the real game).
package net.minecraft.world.entity;


public class LivingEntity extends Entity {
    public LivingEntity(net.minecraft.world.entity.EntityType<?> type, net.minecraft.world.level.Level level) { super(type, level); }
}
