// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.event.block;

import org.bukkit.block.Block;

import java.util.Collections;
import java.util.List;

public class BlockPistonExtendEvent extends BlockPistonEvent {
    private final List<Block> blocks;

    public BlockPistonExtendEvent(Block block, List<Block> blocks) { super(block); this.blocks = blocks; }

    public List<Block> getBlocks() { return Collections.unmodifiableList(blocks); }
    public int getLength() { return blocks.size(); }
}
