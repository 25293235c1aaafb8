// Stand-in for Minecraft (not the real game).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;

public class Ghast extends Mob {
    public Ghast(net.minecraft.world.entity.EntityType<?> type, net.minecraft.world.level.Level level) { super(type, level); }
}
