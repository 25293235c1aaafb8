// Stand-in for Minecraft (not the real game).
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.Mob;

public class WitherBoss extends Mob {
    public WitherBoss(net.minecraft.world.entity.EntityType<?> type, net.minecraft.world.level.Level level) { super(type, level); }
}
