// Stand-in for Minecraft (not the real game).
package net.minecraft.world.level.block;

public class RedStoneWireBlock extends Block {
    public RedStoneWireBlock(String name) { super(name); }
}
