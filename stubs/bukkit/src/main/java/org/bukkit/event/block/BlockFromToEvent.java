// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

/** Liquid flow (or a dragon egg teleporting) from one block into another. */
public class BlockFromToEvent extends BlockEvent implements Cancellable {
    private final Block to;
    private boolean cancel;

    public BlockFromToEvent(Block block, Block toBlock) { super(block); this.to = toBlock; }

    public Block getToBlock() { return to; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
