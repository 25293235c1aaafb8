// Stand-in for Minecraft (not the real game).
package net.minecraft.world.entity.npc;


public class Villager extends AbstractVillager {
    public Villager(net.minecraft.world.entity.EntityType<?> type, net.minecraft.world.level.Level level) { super(type, level); }
}
