// Stand-in for Minecraft (not the real game).
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;

public class AbstractMinecart extends Entity {
    public AbstractMinecart(net.minecraft.world.entity.EntityType<?> type, net.minecraft.world.level.Level level) { super(type, level); }
}
