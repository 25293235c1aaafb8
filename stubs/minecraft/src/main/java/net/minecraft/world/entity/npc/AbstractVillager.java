// Stand-in for Minecraft (not the real game).
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.Mob;

public class AbstractVillager extends net.minecraft.world.entity.AgeableMob {
    public AbstractVillager(net.minecraft.world.entity.EntityType<?> type, net.minecraft.world.level.Level level) { super(type, level); }
}
