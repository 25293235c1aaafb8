// Stand-in for Minecraft (not the real game).
package net.minecraft.world.level.block;

public class FallingBlock extends Block {
    public FallingBlock(String name) { super(name); }
}
