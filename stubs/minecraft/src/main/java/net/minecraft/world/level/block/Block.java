// Stand-in for Minecraft (not the real game).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final BlockState defaultState = new BlockState(this);

    /**
     * The game's Block is built from properties, not from a name.
     */
    public Block(String name) { this.name = name; }

    public BlockState defaultBlockState() { return defaultState; }

    @Override public String toString() { return name; }
}
