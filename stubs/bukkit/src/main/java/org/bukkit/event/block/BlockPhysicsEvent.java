// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.event.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockPhysicsEvent extends BlockEvent implements Cancellable {
    private final Material changed;
    private final Block sourceBlock;
    private boolean cancel;

    public BlockPhysicsEvent(Block block, Material changed, Block sourceBlock) { super(block); this.changed = changed; this.sourceBlock = sourceBlock; }

    public Material getChangedType() { return changed; }
    public Block getSourceBlock() { return sourceBlock; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
